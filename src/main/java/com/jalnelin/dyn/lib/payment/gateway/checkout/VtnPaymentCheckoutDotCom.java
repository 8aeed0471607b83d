package com.jalnelin.dyn.lib.payment.gateway.checkout;

import com.jalnelin.lib.VtnLog;

public class VtnPaymentCheckoutDotCom {
    public VtnPaymentCheckoutDotCom() {
        // Constructing it only logs a trace line, showing the class loaded.
        VtnLog.trace("JALNELIN DYNAMIC LIB PAYMENT CHECKOUT.COM LOADED");
    }
}
