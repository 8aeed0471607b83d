/*
 * Builds a payment status request whose chainable setters put "plan_id" and "video_id" into the
 * inherited mParams; fetch forwards its id to the inherited fetchAPI.
 */
package com.jalnelin.theme.app.venus.api.payment.checkoutDotCom;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

/**
 * Abstract, so it is used only through a subclass.
 */
public abstract class VtnApiCheckoutPaymentStatus extends VtnBaseDataAPI {
    
    public VtnApiCheckoutPaymentStatus(Context context) {
        super(context);
    }

    public final void fetch(String id) {
        fetchAPI(id);
    }
    
    public VtnApiCheckoutPaymentStatus set_plan_id(String value) {
        mParams.put("plan_id", value);
        return this;
    }

    public VtnApiCheckoutPaymentStatus set_video_id(String value) {
        mParams.put("video_id", value);
        return this;
    }

    
}
