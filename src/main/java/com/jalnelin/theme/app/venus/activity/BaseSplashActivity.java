package com.jalnelin.theme.app.venus.activity;

import android.content.Context;
import android.content.Intent;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.splash.BaseSplashActivityImpl;

public class BaseSplashActivity extends BaseSplashActivityImpl {

    public static Intent getVtnIntent(Context context) {
        // The target comes from a string resource joined to the package name. For example, package
        // "a.b" and resource "Foo" give "a.b.Foo".
        return new Intent().setClassName(context, context.getPackageName() + "." + context.getString(R.string.vtn_splash_activity_name));
    }
}
