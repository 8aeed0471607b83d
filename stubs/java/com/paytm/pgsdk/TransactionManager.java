/*
 * Stand-in for the Paytm All-in-One payment SDK, which no registry serves: only the members this app calls.
 * No Paytm app or payment page is opened: startTransaction() answers, on the main thread, with a
 * transaction response whose STATUS is TXN_FAILURE (declined), unless a test first calls
 * setTestApproved(true), which makes it TXN_SUCCESS.
 */
package com.paytm.pgsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class TransactionManager {
    private static boolean sTestApproved = false;

    private final PaytmOrder mOrder;
    private final PaytmPaymentTransactionCallback mCallback;
    private String mShowPaymentUrl;

    public TransactionManager(PaytmOrder order, PaytmPaymentTransactionCallback callback) {
        mOrder = order;
        mCallback = callback;
    }

    public void setShowPaymentUrl(String url) {
        mShowPaymentUrl = url;
    }

    /**
     * Activity and requestCode are ignored; the response carries only ORDERID, TXNAMOUNT and
     * STATUS, unlike Paytm's fuller response.
     */
    public void startTransaction(Activity activity, int requestCode) {
        final Bundle response = new Bundle();
        response.putString("ORDERID", mOrder.mOrderId);
        response.putString("TXNAMOUNT", mOrder.mAmount);
        response.putString("STATUS", sTestApproved ? "TXN_SUCCESS" : "TXN_FAILURE");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCallback.onTransactionResponse(response);
            }
        });
    }

    /** Test only: whether the next transaction is approved. */
    public static void setTestApproved(boolean approved) {
        sTestApproved = approved;
    }
}
