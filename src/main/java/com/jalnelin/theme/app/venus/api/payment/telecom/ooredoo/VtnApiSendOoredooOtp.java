/*
 * Stores a phone number and a plan id in the inherited mParams under "phone" and "plan_id", each
 * setter returning this, and forwards an id to the inherited fetchAPI on fetch.
 */
package com.jalnelin.theme.app.venus.api.payment.telecom.ooredoo;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class VtnApiSendOoredooOtp extends VtnBaseDataAPI {
    
    public VtnApiSendOoredooOtp(Context context) {
        super(context);
    }

    public final void fetch(String id) {
        fetchAPI(id);
    }
    
    public VtnApiSendOoredooOtp set_phone(String value) {
        mParams.put("phone", value);
        return this;
    }

    public VtnApiSendOoredooOtp set_plan_id(String value) {
        mParams.put("plan_id", value);
        return this;
    }

    
}
