/*
 * Uses the same three keys as the payment request, "phone", "plan_id" and "video_id", storing each
 * in the inherited mParams through a chainable setter; fetch forwards its id to the inherited
 * fetchAPI.
 */
package com.jalnelin.theme.app.venus.api.payment.telecom.du;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class VtnApiDuTelecomPaymentStatus extends VtnBaseDataAPI {
    
    public VtnApiDuTelecomPaymentStatus(Context context) {
        super(context);
    }

    public final void fetch(String id) {
        fetchAPI(id);
    }
    
    public VtnApiDuTelecomPaymentStatus set_phone(String value) {
        mParams.put("phone", value);
        return this;
    }

    public VtnApiDuTelecomPaymentStatus set_plan_id(String value) {
        mParams.put("plan_id", value);
        return this;
    }

    public VtnApiDuTelecomPaymentStatus set_video_id(String value) {
        mParams.put("video_id", value);
        return this;
    }

    
}
