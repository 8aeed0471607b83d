/*
 * Probes at runtime for the optional Stripe payment class, and caches the instance so later calls
 * return true directly.
 */
package com.jalnelin.base.mobile.model.bridge.payment.gateway.stripe;

import android.content.Context;

import com.jalnelin.dyn.lib.payment.gateway.stripe.VtnPaymentStripe;
import com.jalnelin.lib.VtnLog;

public class VtnPaymentBridgeStripe {
    private VtnPaymentStripe mVtnPaymentStripe;

    public VtnPaymentBridgeStripe(Context ctx)  {
    }

    public boolean isAvailable() {
        if(mVtnPaymentStripe==null) {
            try {
                mVtnPaymentStripe = new VtnPaymentStripe();
            } catch (NoClassDefFoundError e) {
                // A NoClassDefFoundError leaves the field null, so the method returns false and
                // retries on its next call.
                for(int i=0;i<5;i++){
                    VtnLog.trace("#########DYNAMIC LIBRARY: PAYMENT GATEWAY 'STRIPE' IS NOT AVAILABLE###########");
                }
            }
        }
        return (mVtnPaymentStripe!=null);
    }
}
