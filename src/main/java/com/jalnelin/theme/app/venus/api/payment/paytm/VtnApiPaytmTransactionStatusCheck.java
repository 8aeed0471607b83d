/*
 * Holds a single chainable setter that stores an order id in the inherited mParams under
 * "order_id", with fetch passing an id to the inherited fetchAPI.
 */
package com.jalnelin.theme.app.venus.api.payment.paytm;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class VtnApiPaytmTransactionStatusCheck extends VtnBaseDataAPI {
    
    public VtnApiPaytmTransactionStatusCheck(Context context) {
        super(context);
    }

    public final void fetch(String id) {
        fetchAPI(id);
    }
    
    public VtnApiPaytmTransactionStatusCheck set_order_id(String value) {
        mParams.put("order_id", value);
        return this;
    }

    
}
