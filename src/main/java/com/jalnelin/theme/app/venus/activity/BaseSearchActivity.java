package com.jalnelin.theme.app.venus.activity;

import android.content.Context;
import android.content.Intent;

import com.jalnelin.theme.app.venus.model.search.BaseSearchActivityImpl;

public class BaseSearchActivity extends BaseSearchActivityImpl {

    /**
     * Explicit intent that always targets this exact class.
     */
    public static Intent getVtnIntent(Context context) {
        return new Intent(context, BaseSearchActivity.class);
    }
}
