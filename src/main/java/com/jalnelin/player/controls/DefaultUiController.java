package com.jalnelin.player.controls;

import com.jalnelin.utils.VtnUiController;

/**
 * Show and hide requests are ignored, leaving the view unchanged.
 */
class DefaultUiController implements VtnUiController
{
    @Override
    public void hideVtnUiView() {
        // by default nothing
    }

    @Override
    public void showVtnUiView() {
        // by default nothing
    }
}
