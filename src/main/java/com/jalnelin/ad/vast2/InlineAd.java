/*
 * An inline VAST ad: adds a title and description to the shared Ad fields and decides whether any
 * creative offers a valid linear media file, keeping the VAST error that explains a failure.
 */
package com.jalnelin.ad.vast2;

import app.device.VastErrorCode;
import com.jalnelin.ad.loader.VastError;

public class InlineAd extends Ad implements VastAd2 {
    protected String adTitle, description;
    private VastError error;

    public String getAdTitle () {
        return adTitle;
    }

    public String getDescription() {
        return description;
    }

    protected VastError getError() {
        if(error == null) {
            validateCreatives();
        }
        return error;
    }

    /**
     * Example: creatives [companion only, linear with an unplayable file, linear with a video/mp4
     * file]. The first is tested and fails with the missing-linear error, the second replaces that
     * with its media error, and the third passes and clears the error. An empty list leaves
     * EC_401.
     */
    public boolean validateCreatives() {
        boolean valid = true;
        error = VastError.createFrom(VastErrorCode.EC_401);
        error.setDetail("Creative tag unavailable");
        // The first creative is always tested; later ones only if they have a linear
        if(creatives.size() > 0) {
            boolean testedOneLeast = false;
            for(Creative creative : creatives) {
                if(testedOneLeast && creative.linear== null ) {
                    continue;
                }
                testedOneLeast = true;
               if(creative.validateLinear()) {
                   error = null;
                   return valid;
               }
                error = creative.getError();
            }
        }

        return false;
    }

    @Override
    public String toString() {
        String ad = "AdSystem: " + adSystem + ", AdTitle: " + this.adTitle + ", Description: " + description + "\n, Error: " + errors + "\n, Impression: " + impressions;
        ad += "\n, Creatives: [";
        for(Creative creative: creatives) {
            ad += "\n, " + creative.toString();
        }
        ad+= "]";
        return ad;
    }
}
