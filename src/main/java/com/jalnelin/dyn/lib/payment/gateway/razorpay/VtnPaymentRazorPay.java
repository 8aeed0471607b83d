/*
 * Writes a trace log line when an instance is constructed, marking that this payment gateway class
 * was loaded.
 */
package com.jalnelin.dyn.lib.payment.gateway.razorpay;

import com.jalnelin.lib.VtnLog;

public class VtnPaymentRazorPay {
    public VtnPaymentRazorPay() {
        VtnLog.trace("JALNELIN DYNAMIC LIB PAYMENT RAZOR PAY LOADED");
    }
}
