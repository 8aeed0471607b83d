/*
 * Builds a forgot-password request. Chained setters put email, phone and dial code into the
 * inherited mParams map, and fetch(url) passes the URL to fetchAPI. Calling a setter again
 * replaces the earlier value for its key.
 */
package com.jalnelin.theme.app.venus.api.auth;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class ApiForgotPassword extends VtnBaseDataAPI {

    public ApiForgotPassword(Context context) {
        super(context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    public ApiForgotPassword setEmail(String email) {
        mParams.put("email", email);
        return this;
    }

    public ApiForgotPassword setPhone(String phone) {
        mParams.put("phone", phone);
        return this;
    }

    public ApiForgotPassword setDialCode(String dial_code) {
        mParams.put("dial_code", dial_code);
        return this;
    }

}
