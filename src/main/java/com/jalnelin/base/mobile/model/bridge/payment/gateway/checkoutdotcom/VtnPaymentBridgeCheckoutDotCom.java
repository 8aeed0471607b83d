/*
 * Detects at runtime whether the optional Checkout.com payment class exists, and keeps the first
 * successful instance for later calls.
 */
package com.jalnelin.base.mobile.model.bridge.payment.gateway.checkoutdotcom;

import android.content.Context;

import com.jalnelin.dyn.lib.payment.gateway.checkout.VtnPaymentCheckoutDotCom;
import com.jalnelin.lib.VtnLog;

public class VtnPaymentBridgeCheckoutDotCom {
    private VtnPaymentCheckoutDotCom mVtnPaymentCheckoutDotCom;

    public VtnPaymentBridgeCheckoutDotCom(Context ctx)  {
    }

    public boolean isAvailable() {
        if(mVtnPaymentCheckoutDotCom==null) {
            try {
                mVtnPaymentCheckoutDotCom = new VtnPaymentCheckoutDotCom();
            } catch (NoClassDefFoundError e) {
                // NoClassDefFoundError means the class could not be loaded; the warning is logged
                // five times, the field remains null, and false is returned.
                for(int i=0;i<5;i++){
                    VtnLog.trace("#########DYNAMIC LIBRARY: PAYMENT GATEWAY 'Checkout.com' IS NOT AVAILABLE###########");
                }
            }
        }
        return (mVtnPaymentCheckoutDotCom!=null);
    }
}
