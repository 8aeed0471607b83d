package com.jalnelin.theme.app.venus.activity;

import android.content.Context;
import android.content.Intent;

import com.jalnelin.theme.app.venus.model.staticWebPage.BaseStaticWebPageActivityImpl;

public class BaseStaticWebPageActivity extends BaseStaticWebPageActivityImpl {

    public static Intent getVtnIntent(Context context) {
        // Explicit intent that always targets this exact class, not a subclass.
        return new Intent(context, BaseStaticWebPageActivity.class);
    }
}
