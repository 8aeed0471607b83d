/*
 * Models one Creative with its ids and optional linear part, and checks whether that linear part
 * has a usable media file, keeping the resulting VAST error.
 */
package com.jalnelin.ad.vast2;

import app.device.VastErrorCode;
import com.jalnelin.ad.loader.VastError;

public class Creative {
    protected String id, sequence, adId, apiFramework;
    protected Linear linear;
    protected CompanionAd companion;
    private VastError error;

    public String getAdId() {
        return adId;
    }

    /**
     * Two creatives count as similar when both have a linear part or both have a companion; a null
     * target gives false.
     */
    public boolean isSimilar (Creative target) {
        if (target != null) {
            if(linear!= null && target.linear != null) {
                return true;
            }
            if(companion!= null && target.companion != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Validates again whenever no error is stored, so a valid creative returns null on each call.
     */
    protected VastError getError() {
        if(error == null) {
            validateLinear();
        }
        return error;
    }

    public String getId() {
        return id;
    }

    public Linear getLinear () {
        return linear;
    }

    /**
     * Starts with EC_401 for a missing linear, clears it on success, and otherwise takes the
     * linear's own error.
     */
    public boolean validateLinear() {
        boolean valid = true;

        error = VastError.createFrom(VastErrorCode.EC_401);
        error.setDetail("Linear tag unavailable");
        if(linear!= null) {
            if(linear.validateMediaFiles()) {
                error = null;
                return valid;
            }
            error = linear.getError();
        }
        return false;
    }

    @Override
    public String toString() {
        return "\n\n" + "id:" + id + ",seq:" + sequence + ",adId:" + adId + ",apiFramework:" + apiFramework + "," + linear;
    }
}
