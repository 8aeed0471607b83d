/*
 * Holds Razorpay subscription, order, payment and signature identifiers as strings, plus the
 * subscription and order widgets they relate to.
 */
package com.jalnelin.theme.app.venus.model.payment.page.fragment;

import com.jalnelin.base.v2.model.widget.data.payment.razorPay.VtnRazorPayOrderWidget;
import com.jalnelin.base.v2.model.widget.data.payment.razorPay.VtnRazorPaySubscriptionWidget;

class VtnRazorPayParams {

    public String razorpay_subscription_id = "";
    public String razorpay_order_id = "";
    public String razorpay_payment_id = "";
    public String razorpay_signature = "";

    public VtnRazorPaySubscriptionWidget mVtnRazorPaySubscriptionWidget=null;
    public VtnRazorPayOrderWidget mVtnRazorPayOrderWidget=null;

     VtnRazorPayParams() {
    }

    /**
     * Empties the payment ID, order ID and signature, but razorpay_subscription_id and both
     * widgets keep their values after the call.
     */
    public void clearPaymentValues() {
        razorpay_payment_id = "";
        razorpay_order_id = "";
        razorpay_signature = "";
    }
}
