package com.jalnelin.theme.app.venus.activity;

import android.content.Context;
import android.content.Intent;

import com.jalnelin.theme.app.venus.model.freshChat.BaseFreshChatPageActivityImpl;

public class BaseFreshChatPageActivity extends BaseFreshChatPageActivityImpl {

    /**
     * Explicit intent that always targets this exact class, not a subclass.
     */
    public static Intent getVtnIntent(Context context) {
        return new Intent(context, BaseFreshChatPageActivity.class);
    }
}
