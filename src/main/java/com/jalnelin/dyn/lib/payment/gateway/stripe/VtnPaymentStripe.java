/*
 * Writes a trace log line on construction, marking that this payment gateway class was loaded.
 */
package com.jalnelin.dyn.lib.payment.gateway.stripe;

import com.jalnelin.lib.VtnLog;

public class VtnPaymentStripe {
    public VtnPaymentStripe() {
        VtnLog.trace("JALNELIN DYNAMIC LIB PAYMENT STRIPE LOADED");
    }
}
