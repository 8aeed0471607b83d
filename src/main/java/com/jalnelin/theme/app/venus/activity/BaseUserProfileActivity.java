package com.jalnelin.theme.app.venus.activity;

import android.content.Context;
import android.content.Intent;

import com.jalnelin.theme.app.venus.model.profile.BaseUserProfileActivityImpl;

public class BaseUserProfileActivity extends BaseUserProfileActivityImpl {

    public static Intent getVtnIntent(Context context) {
        // Explicit intent that always targets this exact class.
        return new Intent(context, BaseUserProfileActivity.class);
    }

    @Override
    protected boolean setThisVtnActivityOnlyForAuthUser() {
        return true;
    }
}
