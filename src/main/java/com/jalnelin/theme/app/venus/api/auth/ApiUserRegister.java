/*
 * Builds a registration request from chained setters that write name, password, contact details,
 * verification code and a Firebase UID into mParams. fetch(url) passes the URL to the inherited
 * fetchAPI.
 */
package com.jalnelin.theme.app.venus.api.auth;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

import java.util.HashMap;

public abstract class ApiUserRegister extends VtnBaseDataAPI {

    public ApiUserRegister(Context context) {
        super(context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    /**
     * A null map adds nothing. Merged entries overwrite keys that the setters set earlier, and a
     * setter called afterwards overwrites them in turn. For example, params holding "email"
     * applied after setEmail replace that email.
     */
    public ApiUserRegister setUrlParams(HashMap<String, String> url_params) {
        if(url_params != null) {
            mParams.putAll(url_params);
        }
        return this;
    }

    public ApiUserRegister setName(String name) {
        mParams.put("name", name);
        return this;
    }

    public ApiUserRegister setPassword(String password) {
        mParams.put("password", password);
        return this;
    }

    public ApiUserRegister setEmail(String email) {
        mParams.put("email", email);
        return this;
    }

    public ApiUserRegister setPhone(String phone) {
        mParams.put("phone", phone);
        return this;
    }

    public ApiUserRegister setDialCode(String dial_code) {
        mParams.put("dial_code", dial_code);
        return this;
    }

    public ApiUserRegister setVerificationCode(String verification_code) {
        mParams.put("verification_code", verification_code);
        return this;
    }

    /**
     * The value is stored under "firebase_uid" as given, without any null check.
     */
    public ApiUserRegister setFirebaseUID(String value) {
        mParams.put("firebase_uid", value);
        return this;
    }

}
