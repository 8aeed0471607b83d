/*
 * Prepares a transaction token request by storing the video id, plan id, amount and currency code
 * in the inherited mParams, each setter returning this so the four calls chain before fetch hands
 * its id to fetchAPI.
 */
package com.jalnelin.theme.app.venus.api.payment.paytm;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class VtnApiPaytmTransactionTokenCreate extends VtnBaseDataAPI {
    
    public VtnApiPaytmTransactionTokenCreate(Context context) {
        super(context);
    }

    public final void fetch(String id) {
        fetchAPI(id);
    }
    
    public VtnApiPaytmTransactionTokenCreate set_video_id(String value) {
        mParams.put("video_id", value);
        return this;
    }

    public VtnApiPaytmTransactionTokenCreate set_plan_id(String value) {
        mParams.put("plan_id", value);
        return this;
    }

    /**
     * The amount is taken as a String and stored as given, with no parsing or range check here.
     */
    public VtnApiPaytmTransactionTokenCreate set_amount(String value) {
        mParams.put("amount", value);
        return this;
    }

    public VtnApiPaytmTransactionTokenCreate set_paytm_currency_code(String value) {
        mParams.put("paytm_currency_code", value);
        return this;
    }

    
}
