/*
 * Builds a payment request from six chainable setters, each putting one value into the inherited
 * mParams under a key spelled like the setter's suffix, such as "razorpay_signature"; fetch then
 * passes an id to the inherited fetchAPI.
 */
package com.jalnelin.theme.app.venus.api.payment.razorPay;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class VtnApiRazorPayPayment extends VtnBaseDataAPI {
    
    public VtnApiRazorPayPayment(Context context) {
        super(context);
    }

    public final void fetch(String id) {
        fetchAPI(id);
    }
    
    public VtnApiRazorPayPayment set_video_id(String value) {
        mParams.put("video_id", value);
        return this;
    }

    public VtnApiRazorPayPayment set_plan_id(String value) {
        mParams.put("plan_id", value);
        return this;
    }

    /**
     * The order id, payment id, subscription id and signature are stored as the strings passed in,
     * and nothing here checks them.
     */
    public VtnApiRazorPayPayment set_razorpay_order_id(String value) {
        mParams.put("razorpay_order_id", value);
        return this;
    }

    public VtnApiRazorPayPayment set_razorpay_payment_id(String value) {
        mParams.put("razorpay_payment_id", value);
        return this;
    }

    public VtnApiRazorPayPayment set_razorpay_subscription_id(String value) {
        mParams.put("razorpay_subscription_id", value);
        return this;
    }

    public VtnApiRazorPayPayment set_razorpay_signature(String value) {
        mParams.put("razorpay_signature", value);
        return this;
    }

    
}
