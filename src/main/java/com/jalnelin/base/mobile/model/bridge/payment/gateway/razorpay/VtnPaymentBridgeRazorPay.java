/*
 * Determines whether the optional Razorpay payment class loads, and keeps the instance after the
 * first success.
 */
package com.jalnelin.base.mobile.model.bridge.payment.gateway.razorpay;

import android.content.Context;

import com.jalnelin.dyn.lib.payment.gateway.razorpay.VtnPaymentRazorPay;
import com.jalnelin.lib.VtnLog;

public class VtnPaymentBridgeRazorPay {
    private VtnPaymentRazorPay mVtnPaymentRazorPay;

    public VtnPaymentBridgeRazorPay(Context ctx)  {
    }

    public boolean isAvailable() {
        if(mVtnPaymentRazorPay==null) {
            try {
                mVtnPaymentRazorPay = new VtnPaymentRazorPay();
            } catch (NoClassDefFoundError e) {
                // The unavailable class leaves the field null; the result is false, and
                // construction is attempted again on the next call.
                for(int i=0;i<5;i++){
                    VtnLog.trace("#########DYNAMIC LIBRARY: PAYMENT GATEWAY 'RAZOR PAY' IS NOT AVAILABLE###########");
                }
            }
        }
        return (mVtnPaymentRazorPay!=null);
    }
}
