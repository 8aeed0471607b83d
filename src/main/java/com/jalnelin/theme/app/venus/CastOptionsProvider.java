package com.jalnelin.theme.app.venus;

import com.jalnelin.theme.app.venus.activity.BaseCastExpandedControlsActivity;
import com.jalnelin.theme.app.venus.model.cast.VtnCastOptionsProvider;

/**
 * Points cast expanded controls at this app's controls activity.
 */
public class CastOptionsProvider extends VtnCastOptionsProvider {

    @Override
    protected String getVtnCastExpandableActivityName() {
        return BaseCastExpandedControlsActivity.class.getName();
    }
}
