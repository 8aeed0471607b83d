/*
 * Provides a fullscreen listener that always reports not being in fullscreen and ignores every
 * request to toggle it.
 */
package com.jalnelin.player.controls;

import com.jalnelin.utils.VtnFullscreenListener;

class DefaultFullscreenListener implements VtnFullscreenListener
{
    @Override
    public Boolean isVtnVideoInFullscreen() {
        // by default nothing
        return false;
    }

    @Override
    public void toggleVtnFullscreen(boolean full_screen){
        // by default nothing
    }

}
