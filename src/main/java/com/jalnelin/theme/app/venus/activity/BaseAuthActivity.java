package com.jalnelin.theme.app.venus.activity;

import android.content.Context;
import android.content.Intent;

import com.jalnelin.theme.app.venus.model.auth.authpage.BaseAuthActivityImpl;

public class BaseAuthActivity extends BaseAuthActivityImpl {

    /**
     * Explicit intent that always targets this exact class.
     */
    public static Intent getVtnIntent(Context context) {
        return new Intent(context, BaseAuthActivity.class);
    }
}
