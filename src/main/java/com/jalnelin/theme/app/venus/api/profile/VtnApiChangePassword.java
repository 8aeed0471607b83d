/*
 * Puts the current and the new password into the inherited mParams under "password" and
 * "new_password" through chainable setters, then fetch passes an id to the inherited fetchAPI.
 */
package com.jalnelin.theme.app.venus.api.profile;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class VtnApiChangePassword extends VtnBaseDataAPI {
    
    public VtnApiChangePassword(Context context) {
        super(context);
    }

    public final void fetch(String id) {
        fetchAPI(id);
    }
    
    public VtnApiChangePassword set_password(String value) {
        mParams.put("password", value);
        return this;
    }

    public VtnApiChangePassword set_new_password(String value) {
        mParams.put("new_password", value);
        return this;
    }

    
}
