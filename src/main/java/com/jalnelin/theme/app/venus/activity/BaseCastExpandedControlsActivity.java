package com.jalnelin.theme.app.venus.activity;

import android.content.Context;
import android.content.Intent;

import com.jalnelin.theme.app.venus.model.cast.VtnCastExpandedControlsActivityImpl;

public class BaseCastExpandedControlsActivity extends VtnCastExpandedControlsActivityImpl {

    /**
     * Explicit intent for this class, the one named by CastOptionsProvider.
     */
    public static Intent getVtnIntent(Context context) {
        return new Intent(context, BaseCastExpandedControlsActivity.class);
    }
}
