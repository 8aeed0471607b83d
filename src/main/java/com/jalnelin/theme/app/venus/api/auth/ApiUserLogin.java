/*
 * Builds a login request. The setters put email and password into mParams, and fetch(url) passes
 * the URL to the inherited fetchAPI. Each setter returns this so calls can be chained.
 */
package com.jalnelin.theme.app.venus.api.auth;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

import java.util.HashMap;

public abstract class ApiUserLogin extends VtnBaseDataAPI {

    public ApiUserLogin(Context context) {
        super(context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    /**
     * A null map adds nothing. Entries are merged with replacement, so whichever of this and
     * setEmail/setPassword runs last wins for a shared key.
     */
    public ApiUserLogin setUrlParams(HashMap<String, String> url_params) {
        if(url_params != null) {
            mParams.putAll(url_params);
        }
        return this;
    }

    public ApiUserLogin setPassword(String password) {
        mParams.put("password", password);
        return this;
    }

    public ApiUserLogin setEmail(String email) {
        mParams.put("email", email);
        return this;
    }
}
