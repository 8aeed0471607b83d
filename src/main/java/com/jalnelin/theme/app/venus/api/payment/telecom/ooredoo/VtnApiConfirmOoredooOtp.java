/*
 * Collects the phone, plan id, OTP and video id in the inherited mParams through chainable setters
 * keyed "phone", "plan_id", "otp" and "video_id", then passes an id to the inherited fetchAPI on
 * fetch.
 */
package com.jalnelin.theme.app.venus.api.payment.telecom.ooredoo;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class VtnApiConfirmOoredooOtp extends VtnBaseDataAPI {
    
    public VtnApiConfirmOoredooOtp(Context context) {
        super(context);
    }

    public final void fetch(String id) {
        fetchAPI(id);
    }
    
    public VtnApiConfirmOoredooOtp set_phone(String value) {
        mParams.put("phone", value);
        return this;
    }

    public VtnApiConfirmOoredooOtp set_plan_id(String value) {
        mParams.put("plan_id", value);
        return this;
    }

    /**
     * The OTP is kept as a String, so leading zeros survive as typed.
     */
    public VtnApiConfirmOoredooOtp set_otp(String value) {
        mParams.put("otp", value);
        return this;
    }

    public VtnApiConfirmOoredooOtp set_video_id(String value) {
        mParams.put("video_id", value);
        return this;
    }

    
}
