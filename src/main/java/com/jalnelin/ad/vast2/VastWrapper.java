/*
 * Wrapper ad that carries the URI of another VAST document along with the common ad fields
 * inherited from Ad; its validity rests only on that URI.
 */
package com.jalnelin.ad.vast2;

import app.device.VastErrorCode;

import com.jalnelin.ad.loader.VastError;

public class VastWrapper extends Ad implements VastAd2
{
    private VastError error ;
    protected String adTagUri ;

    public VastWrapper() {
        super();
    }

    protected VastError getError() {
         if( error == null ) {
            isValid();
         }
         return error;
    }

    public String getAdTagUri()
    {
        return adTagUri;
    }

    /**
     * Valid when the URI is non-null and non-empty. error is replaced with an EC_131 on every
     * call, valid or not, and getError runs this first if no error was set yet.
     */
    public boolean isValid() {
        error = VastError.createFrom(VastErrorCode.EC_131);
        boolean valid = (adTagUri!=null && !"".equals(adTagUri));
        error.setDetail( adTagUri==null ? "VASTAdTagURI tag unavailable" : "Invaild VASTAdTagURI found" );
        return valid;
    }

    @Override
    public String toString()
    {
        return adTagUri
                + "\n\t" + errors
                + "\n\t" + impressions
                + "\n\t" + creatives;
    }
}
