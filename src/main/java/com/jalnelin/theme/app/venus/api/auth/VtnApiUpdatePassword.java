/*
 * Builds a password-update request. Chained setters put the contact details, verification code and
 * id, the new password and a Firebase UID into mParams. fetch(url) passes the URL to the inherited
 * fetchAPI.
 */
package com.jalnelin.theme.app.venus.api.auth;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

import java.util.HashMap;

public abstract class VtnApiUpdatePassword extends VtnBaseDataAPI {

    public VtnApiUpdatePassword(Context context) {
        super(context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    /**
     * A null map adds nothing. Otherwise its entries replace any same-named values already set, so
     * for a shared key the call order decides which value is sent.
     */
    public VtnApiUpdatePassword setUrlParams(HashMap<String, String> url_params) {
        if(url_params != null) {
            mParams.putAll(url_params);
        }
        return this;
    }

    public VtnApiUpdatePassword setEmail(String email) {
        mParams.put("email", email);
        return this;
    }

    public VtnApiUpdatePassword setPhone(String phone) {
        mParams.put("phone", phone);
        return this;
    }

    public VtnApiUpdatePassword setDialCode(String dial_code) {
        mParams.put("dial_code", dial_code);
        return this;
    }

    public VtnApiUpdatePassword setVerificationCode(String verification_code) {
        mParams.put("verification_code", verification_code);
        return this;
    }

    /**
     * This is the only setter that replaces null, storing an empty string instead. A missing id
     * therefore still produces a "verification_id" entry.
     */
    public VtnApiUpdatePassword setVerificationId(String verification_id) {
        if(verification_id == null) {
            verification_id = "";
        }
        mParams.put("verification_id", verification_id);
        return this;
    }

    public VtnApiUpdatePassword setPassword(String password) {
        mParams.put("password", password);
        return this;
    }

    public VtnApiUpdatePassword setFirebaseUID(String value) {
        mParams.put("firebase_uid", value);
        return this;
    }

}
