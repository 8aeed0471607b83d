/*
 * Collects social login parameters in the inherited mParams through chainable setters keyed "type"
 * and "data", then hands an id to the inherited fetchAPI when fetch is called.
 */
package com.jalnelin.theme.app.venus.api.auth.social;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class VtnApiSocialLogin extends VtnBaseDataAPI {
    
    public VtnApiSocialLogin(Context context) {
        super(context);
    }

    public final void fetch(String id) {
        fetchAPI(id);
    }
    
    public VtnApiSocialLogin setType(String value) {
        mParams.put("type", value);
        return this;
    }

    public VtnApiSocialLogin setData(String value) {
        mParams.put("data", value);
        return this;
    }

    
}
