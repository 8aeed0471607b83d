/*
 * Callback contract for a Razorpay payment result: success carries the payment ID, failure an
 * error code and message, and both carry the PaymentData.
 */
package com.jalnelin.theme.app.venus.model.payment.page.callback.razorPay;

import com.razorpay.PaymentData;

public interface VtnRazorPayPaymentListener {
    void onRazorPayPaymentSuccess(String razorpayPaymentID, PaymentData paymentData);
    void onRazorPayPaymentError(int errorCode, String errorMsg, PaymentData paymentData);
}
