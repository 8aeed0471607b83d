/*
 * Holds the result of one VAST request: the inline ad or current wrapper, plus a list of wrappers.
 * It gathers their error URLs and passes them to Utils.processSet with values for the error
 * macros.
 */
package com.jalnelin.ad.vast2;

import app.device.Utils;
import com.jalnelin.ad.loader.VastError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class VastAd {
    protected InlineAd inLine;
    protected VastWrapper wrapper;
    protected List<VastWrapper> wrappers = new ArrayList<>();

    public InlineAd getInLine() {
        return inLine;
    }

    /**
     * With a null argument, the error is taken from the wrapper and then from the inline ad, with
     * the inline one overriding. Error URLs come from the inline ad, or else from the wrapper,
     * plus every listed wrapper; the HashSet drops duplicates.
     */
    protected void trackErrors(VastError error) {

        if(error == null) {
            if(wrapper != null && wrapper.isValid()) {
                error = wrapper.getError();
            }
            if(inLine != null && inLine.validateCreatives()) {
                error = inLine.getError();
            }
        }

        HashSet<String> errorUrls = new HashSet<>();
        if(inLine != null) {
            errorUrls.addAll(inLine.getErrors());
        } else if (wrapper != null) {
            errorUrls.addAll(wrapper.getErrors());
        }

        for (VastWrapper itWrapper : wrappers) {
            errorUrls.addAll(itWrapper.getErrors());
        }

        // The keys are the percent-encoded forms of the bracketed ERRORCODE and ERRORINFO macros.
        HashMap<String, String> replacementsMap = new HashMap<>();
        if(error != null) {
            // An error code of zero or less is left unreplaced.
            if(error.getErrorCode() > 0) {
                replacementsMap.put("%5BERRORCODE%5D", String.valueOf(error.getErrorCode()));
            }

            if(error.getDetail() != null) {
                // Example: detail X with status 500 gives errorMessage=X&errorStatus=500, which is
                // URL-encoded as a whole so it fits one query value; a status of -1 leaves out
                // errorStatus.
                String errorInfo ="errorMessage="+error.getDetail();
                if(error.getStatusCode() != -1) {
                    errorInfo += "&errorStatus=" + error.getStatusCode();
                }
                try {
                    errorInfo = URLEncoder.encode(errorInfo, "UTF-8");
                    replacementsMap.put("%5BERRORINFO%5D", errorInfo);
                } catch (UnsupportedEncodingException ex) {
                    // No Op
                }
            }
        }

        Utils.processSet(errorUrls, replacementsMap);

    }

    /**
     * Any other VastAd2 type is ignored, and both fields keep their values.
     */
    public void setAd (VastAd2 vastAd) {
        if(vastAd instanceof InlineAd) {
            inLine= (InlineAd) vastAd;
        } else if (vastAd instanceof VastWrapper) {
            wrapper = (VastWrapper) vastAd;
        }
    }

    public VastWrapper getWrapper () {
        return wrapper;
    }

    public List<VastWrapper> getWrappers() {
        return wrappers;
    }

    @Override
    public String toString() {
        String out = "\nVASTAd:";

        if(inLine != null) {
            out += "\n;INLINE: " + inLine;
        }

        if(wrapper != null) {
            out += "\n;WRAPPER: " + wrapper;
        }

        if(wrappers.size() > 0) {
            out += "\n" + "\n";
            for (VastWrapper wrapper : wrappers) {
                out += "\n" + wrapper;
            }
            out += "\n" + "\n";
        }

        return out;
    }

}
