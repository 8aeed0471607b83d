/*
 * Gathers a plan id and a coupon into the inherited mParams under "plan_id" and "coupon", then
 * passes an id to the inherited fetchAPI on fetch.
 */
package com.jalnelin.theme.app.venus.api.coupon;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class VtnApiApplyCoupon extends VtnBaseDataAPI {
    
    public VtnApiApplyCoupon(Context context) {
        super(context);
    }

    /**
     * Final, so no subclass can change how the id reaches fetchAPI.
     */
    public final void fetch(String id) {
        fetchAPI(id);
    }
    
    public VtnApiApplyCoupon set_plan_id(String value) {
        mParams.put("plan_id", value);
        return this;
    }

    public VtnApiApplyCoupon set_coupon(String value) {
        mParams.put("coupon", value);
        return this;
    }

    
}
