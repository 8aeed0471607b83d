package com.jalnelin.theme.app.venus.activity;

import android.content.Context;
import android.content.Intent;

import com.jalnelin.theme.app.venus.model.video.videopage.BaseVideoPageActivityImpl;

public class BaseVideoPageActivity extends BaseVideoPageActivityImpl {

    /**
     * Explicit intent that always targets this exact class, not a subclass.
     */
    public static Intent getVtnIntent(Context context) {
        return new Intent(context, BaseVideoPageActivity.class);
    }
}
