/*
 * Callbacks for switching video fullscreen on or off and querying it.
 */
package com.jalnelin.utils;

public interface VtnFullscreenListener {
    public void toggleVtnFullscreen(boolean go_fullscreen);
    public Boolean isVtnVideoInFullscreen();
}
