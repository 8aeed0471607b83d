/*
 * Builds the request for a mobile OTP code. Chained setters put phone, dial code and the sign-up
 * fields name, password and email into mParams. fetch(url) passes the URL to the inherited
 * fetchAPI.
 */
package com.jalnelin.theme.app.venus.api.auth;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

import java.util.HashMap;

public abstract class GetMobileOTPCode extends VtnBaseDataAPI {

    public GetMobileOTPCode(Context context) {
        super(context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    /**
     * A null map adds nothing. Otherwise its entries replace any same-named values already set, so
     * for a shared key the call order decides which value is sent.
     */
    public GetMobileOTPCode setUrlParams(HashMap<String, String> url_params) {
        if(url_params != null) {
            mParams.putAll(url_params);
        }
        return this;
    }

    public GetMobileOTPCode setPhone(String phone) {
        mParams.put("phone", phone);
        return this;
    }

    public GetMobileOTPCode setDialCode(String dial_code) {
        mParams.put("dial_code", dial_code);
        return this;
    }

    public GetMobileOTPCode setName(String name) {
        mParams.put("name", name);
        return this;
    }

    public GetMobileOTPCode setPassword(String password) {
        mParams.put("password", password);
        return this;
    }

    public GetMobileOTPCode setEmail(String email) {
        mParams.put("email", email);
        return this;
    }
}
