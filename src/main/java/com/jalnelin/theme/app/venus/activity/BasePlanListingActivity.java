package com.jalnelin.theme.app.venus.activity;

import android.content.Context;
import android.content.Intent;

import com.jalnelin.theme.app.venus.model.plan.BasePlanListingActivityImpl;

public class BasePlanListingActivity extends BasePlanListingActivityImpl {

    /**
     * Explicit intent that always targets this exact class, not a subclass.
     */
    public static Intent getVtnIntent(Context context) {
        return new Intent(context, BasePlanListingActivity.class);
    }
}
