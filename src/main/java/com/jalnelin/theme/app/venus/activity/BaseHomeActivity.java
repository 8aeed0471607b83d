package com.jalnelin.theme.app.venus.activity;

import android.content.Context;
import android.content.Intent;

import com.jalnelin.theme.app.venus.model.home.BaseHomeActivityImpl;

public class BaseHomeActivity extends BaseHomeActivityImpl {

    /**
     * Explicit intent that always targets this exact class.
     */
    public static Intent getVtnIntent(Context context) {
        return new Intent(context, BaseHomeActivity.class);
    }
}
