package com.jalnelin.player.playlist;

import com.jalnelin.player.config.PlayerSettingsBase;

import java.util.List;

public class PlaylistOptions extends PlayerSettingsBase {
    public PlaylistOptions() {}

    public int getWidthPx() {
        return this.maxWrapperRedirects;
    }

    public int getHeightPx() {
        return this.timeOut;
    }

    public List<String> getFormats() {
        return this.userTrackingUrls;
    }

    public boolean isDefault() {
        return this.autoPlay;
    }

    public boolean isEnabled() {
        return this.playContent;
    }

    public boolean isVisible() {
        return this.replayAds;
    }
}
