/*
 * Abstract holder for player behaviour flags and tracking URLs. The constructor turns autoplay and
 * content playback on and ad replay off, allows 4 wrapper redirects, sets the timeout to 10 and
 * starts an empty tracking list.
 */
package com.jalnelin.player.config;

import java.util.ArrayList;
import java.util.List;

public abstract class PlayerSettingsBase {

    protected boolean autoPlay;
    protected int maxWrapperRedirects;
    protected int timeOut;
    protected boolean playContent;
    protected boolean replayAds;
    protected List<String> userTrackingUrls;

    public PlayerSettingsBase() {
        autoPlay = true;
        maxWrapperRedirects = 4;
        timeOut = 10;
        playContent = true;
        replayAds = false;
        userTrackingUrls = new ArrayList<>();
    }

}
