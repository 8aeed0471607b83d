/*
 * Builds an OTP verification request from email, phone, dial code and verification code, each put
 * into mParams by a chained setter. fetch(url) passes the URL to the inherited fetchAPI.
 */
package com.jalnelin.theme.app.venus.api.auth;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class VtnApiVerifyOTPURL extends VtnBaseDataAPI {

    public VtnApiVerifyOTPURL(Context context) {
        super(context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    public VtnApiVerifyOTPURL setEmail(String email) {
        mParams.put("email", email);
        return this;
    }

    public VtnApiVerifyOTPURL setPhone(String phone) {
        mParams.put("phone", phone);
        return this;
    }

    public VtnApiVerifyOTPURL setDialCode(String dial_code) {
        mParams.put("dial_code", dial_code);
        return this;
    }

    /**
     * The code is stored under "verification_code" as given. Calling this again replaces the
     * earlier code.
     */
    public VtnApiVerifyOTPURL setVerificationCode(String verification_code) {
        mParams.put("verification_code", verification_code);
        return this;
    }

}
