/*
 * Collects video and plan ids into the inherited mParams under "video_id" and "plan_id" through
 * chainable setters, then forwards an id to the inherited fetchAPI on fetch.
 */
package com.jalnelin.theme.app.venus.api.payment.razorPay;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class VtnApiRazorPaySubscriptionCreate extends VtnBaseDataAPI {
    
    public VtnApiRazorPaySubscriptionCreate(Context context) {
        super(context);
    }

    /**
     * Final, so subclasses keep this path to fetchAPI.
     */
    public final void fetch(String id) {
        fetchAPI(id);
    }
    
    public VtnApiRazorPaySubscriptionCreate set_video_id(String value) {
        mParams.put("video_id", value);
        return this;
    }

    public VtnApiRazorPaySubscriptionCreate set_plan_id(String value) {
        mParams.put("plan_id", value);
        return this;
    }

    
}
