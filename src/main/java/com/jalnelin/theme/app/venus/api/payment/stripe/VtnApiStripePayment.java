/*
 * Assembles a payment request from five chainable setters that place the video id, plan id, token,
 * email and coupon id into the inherited mParams; fetch hands its id to the inherited fetchAPI.
 */
package com.jalnelin.theme.app.venus.api.payment.stripe;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class VtnApiStripePayment extends VtnBaseDataAPI {
    
    public VtnApiStripePayment(Context context) {
        super(context);
    }

    public final void fetch(String id) {
        fetchAPI(id);
    }
    
    public VtnApiStripePayment set_video_id(String value) {
        mParams.put("video_id", value);
        return this;
    }

    public VtnApiStripePayment set_plan_id(String value) {
        mParams.put("plan_id", value);
        return this;
    }

    /**
     * Keys are written exactly as in each put call, so "stripeToken" and "stripeEmail" keep camel
     * case while the other keys use underscores.
     */
    public VtnApiStripePayment set_stripeToken(String value) {
        mParams.put("stripeToken", value);
        return this;
    }

    public VtnApiStripePayment set_stripeEmail(String value) {
        mParams.put("stripeEmail", value);
        return this;
    }

    public VtnApiStripePayment set_stripe_coupon_id(String value) {
        mParams.put("stripe_coupon_id", value);
        return this;
    }

    
}
