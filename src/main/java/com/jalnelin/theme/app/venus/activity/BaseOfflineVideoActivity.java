package com.jalnelin.theme.app.venus.activity;

import android.content.Context;
import android.content.Intent;

import com.jalnelin.theme.app.venus.model.offline.activity.list.BaseOfflineVideoActivityImpl;

public class BaseOfflineVideoActivity extends BaseOfflineVideoActivityImpl {

    /**
     * Explicit intent that always targets this exact class, not a subclass.
     */
    public static Intent getVtnIntent(Context context) {
        return new Intent(context, BaseOfflineVideoActivity.class);
    }
}
