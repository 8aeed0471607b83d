package com.jalnelin.theme.app.venus.activity;

import android.content.Context;
import android.content.Intent;

import com.jalnelin.theme.app.venus.model.video.page.inline.v1.BaseVideoInlinePlayerPageV1ActivityImpl;

public class BaseVideoInlinePlayerPageV1Activity extends BaseVideoInlinePlayerPageV1ActivityImpl {

    /**
     * Explicit intent that always targets this exact class, not any subclass.
     */
    public static Intent getVtnIntent(Context context) {
        return new Intent(context, BaseVideoInlinePlayerPageV1Activity.class);
    }
}
