/*
 * Stand-in for the Paytm All-in-One payment SDK, which no registry serves: only the members this app calls.
 */
package com.paytm.pgsdk;

public class PaytmOrder {
    final String mOrderId;
    final String mMid;
    final String mTxnToken;
    final String mAmount;
    final String mCallbackUrl;

    public PaytmOrder(String orderId, String mid, String txnToken, String amount, String callbackUrl) {
        mOrderId = orderId;
        mMid = mid;
        mTxnToken = txnToken;
        mAmount = amount;
        mCallbackUrl = callbackUrl;
    }
}
