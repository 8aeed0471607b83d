/*
 * Sets "video_id" and "plan_id" in the inherited mParams, each setter returning this for chaining,
 * and on fetch passes the given id to the inherited fetchAPI.
 */
package com.jalnelin.theme.app.venus.api.payment.razorPay;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

/**
 * Abstract, so it is used only through a subclass.
 */
public abstract class VtnApiRazorPayTransactionCreate extends VtnBaseDataAPI {
    
    public VtnApiRazorPayTransactionCreate(Context context) {
        super(context);
    }

    public final void fetch(String id) {
        fetchAPI(id);
    }
    
    public VtnApiRazorPayTransactionCreate set_video_id(String value) {
        mParams.put("video_id", value);
        return this;
    }

    public VtnApiRazorPayTransactionCreate set_plan_id(String value) {
        mParams.put("plan_id", value);
        return this;
    }

    
}
