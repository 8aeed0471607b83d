/*
 * Tests whether the optional Paytm payment class can be constructed, and caches a successful
 * instance.
 */
package com.jalnelin.base.mobile.model.bridge.payment.gateway.paytm;

import android.content.Context;

import com.jalnelin.dyn.lib.payment.gateway.paytm.VtnPaymentPaytm;
import com.jalnelin.lib.VtnLog;

public class VtnPaymentBridgePaytm {
    private VtnPaymentPaytm mVtnPaymentPaytm;

    public VtnPaymentBridgePaytm(Context ctx)  {
    }

    public boolean isAvailable() {
        if(mVtnPaymentPaytm==null) {
            try {
                mVtnPaymentPaytm = new VtnPaymentPaytm();
            } catch (NoClassDefFoundError e) {
                // On NoClassDefFoundError the field stays null, so this call returns false and the
                // next one retries.
                for(int i=0;i<5;i++){
                    VtnLog.trace("#########DYNAMIC LIBRARY: PAYMENT GATEWAY 'PAYTM' IS NOT AVAILABLE###########");
                }
            }
        }
        return (mVtnPaymentPaytm!=null);
    }
}
