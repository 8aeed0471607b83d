/*
 * Holds Paytm transaction values as strings, together with the token widget they relate to;
 * clearPaymentValues resets the strings to empty between attempts.
 */
package com.jalnelin.theme.app.venus.model.payment.page.fragment;

import com.jalnelin.base.v2.model.widget.data.payment.paytm.VtnPaytmTransactionTokenWidget;

class VtnPaytmParams {
    public String paytm_order_id="";
    public String paytm_merchant_id="";
    public String paytm_transaction_token="";
    public String paytm_order_amount="";
    public String paytm_callback_url="";
    public String paytm_show_paymentUrl="";

    public VtnPaytmTransactionTokenWidget mVtnPaytmTransactionTokenWidget=null;

    VtnPaytmParams() {
    }

    /**
     * Resets only the six string fields to empty; mVtnPaytmTransactionTokenWidget keeps its
     * reference.
     */
    public void clearPaymentValues() {
        paytm_order_id="";
        paytm_merchant_id="";
        paytm_transaction_token="";
        paytm_order_amount="";
        paytm_callback_url="";
        paytm_show_paymentUrl="";
    }
}
