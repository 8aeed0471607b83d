package com.jalnelin.dyn.lib.payment.gateway.paytm;

import com.jalnelin.lib.VtnLog;

public class VtnPaymentPaytm {
    public VtnPaymentPaytm() {
        // Constructing it only logs a trace line, showing the class loaded.
        VtnLog.trace("JALNELIN DYNAMIC LIB PAYMENT PAYTM LOADED");
    }
}
