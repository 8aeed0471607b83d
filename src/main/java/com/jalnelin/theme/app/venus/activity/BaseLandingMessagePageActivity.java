package com.jalnelin.theme.app.venus.activity;

import android.content.Context;
import android.content.Intent;

import com.jalnelin.theme.app.venus.model.landingMessage.BaseLandingMessagePageActivityImpl;

public class BaseLandingMessagePageActivity extends BaseLandingMessagePageActivityImpl {

    /**
     * Explicit intent that always targets this exact class, not any subclass.
     */
    public static Intent getVtnIntent(Context context) {
        return new Intent(context, BaseLandingMessagePageActivity.class);
    }
}
