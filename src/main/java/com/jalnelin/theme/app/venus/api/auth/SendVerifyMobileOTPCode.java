/*
 * Builds a request carrying a mobile OTP code together with phone, dial code and email, all
 * collected in mParams by chained setters. fetch(url) passes the URL to the inherited fetchAPI.
 */
package com.jalnelin.theme.app.venus.api.auth;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

import java.util.HashMap;

public abstract class SendVerifyMobileOTPCode extends VtnBaseDataAPI {

    public SendVerifyMobileOTPCode(Context context) {
        super(context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    /**
     * A null map adds nothing. Otherwise its entries replace any same-named values already set, so
     * for a shared key the call order decides which value is sent.
     */
    public SendVerifyMobileOTPCode setUrlParams(HashMap<String, String> url_params) {
        if(url_params != null) {
            mParams.putAll(url_params);
        }
        return this;
    }
    public SendVerifyMobileOTPCode setVerificationCode(String verification_code) {
        mParams.put("verification_code", verification_code);
        return this;
    }
    public SendVerifyMobileOTPCode setPhone(String phone) {
        mParams.put("phone", phone);
        return this;
    }

    public SendVerifyMobileOTPCode setDialCode(String dial_code) {
        mParams.put("dial_code", dial_code);
        return this;
    }

    public SendVerifyMobileOTPCode setEmail(String email) {
        mParams.put("email", email);
        return this;
    }
}
