package com.jalnelin.theme.app.venus.activity;

import android.content.Context;
import android.content.Intent;

import com.jalnelin.theme.app.venus.model.offline.player.BaseOfflineVideoPlayerActivityImpl;

public class BaseOfflineVideoPlayerActivity extends BaseOfflineVideoPlayerActivityImpl {

    /**
     * Explicit intent that always targets this exact class, not any subclass.
     */
    public static Intent getVtnIntent(Context context) {
        return new Intent(context, BaseOfflineVideoPlayerActivity.class);
    }
}
