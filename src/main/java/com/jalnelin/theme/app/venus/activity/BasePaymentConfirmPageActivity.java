package com.jalnelin.theme.app.venus.activity;

import android.content.Context;
import android.content.Intent;

import com.jalnelin.theme.app.venus.model.payment.confirm.BasePaymentConfirmPageActivityImpl;

public class BasePaymentConfirmPageActivity extends BasePaymentConfirmPageActivityImpl {

    /**
     * Explicit intent that always targets this exact class, not any subclass.
     */
    public static Intent getVtnIntent(Context context) {
        return new Intent(context, BasePaymentConfirmPageActivity.class);
    }
}
