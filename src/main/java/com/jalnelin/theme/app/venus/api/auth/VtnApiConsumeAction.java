/*
 * Offers only fetch(url), which forwards to the inherited fetchAPI and, unlike the other auth
 * requests, adds no parameters of its own.
 */
package com.jalnelin.theme.app.venus.api.auth;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class VtnApiConsumeAction extends VtnBaseDataAPI {

    public VtnApiConsumeAction(Context context) {
        super(context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

}
