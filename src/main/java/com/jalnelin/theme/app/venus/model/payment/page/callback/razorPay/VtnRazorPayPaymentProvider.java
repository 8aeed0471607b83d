/*
 * Contract for an object that lets Razorpay payment listeners register and unregister for payment
 * results.
 */
package com.jalnelin.theme.app.venus.model.payment.page.callback.razorPay;

public interface VtnRazorPayPaymentProvider {
    void  addVtnRazorPayPaymentListener(VtnRazorPayPaymentListener mVtnRazorPayPaymentListener);
    void  removeVtnRazorPayPaymentListener(VtnRazorPayPaymentListener mVtnRazorPayPaymentListener);
}
