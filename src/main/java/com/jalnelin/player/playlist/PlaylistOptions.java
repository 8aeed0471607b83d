/*
 * Read-only accessors over the PlayerSettingsBase fields that make up a playlist's player
 * settings.
 */
package com.jalnelin.player.playlist;

import com.jalnelin.player.config.PlayerSettingsBase;

import java.util.List;

public class PlaylistOptions extends PlayerSettingsBase {
    public PlaylistOptions() {}

    /**
     * Returns the inherited maxWrapperRedirects value.
     */
    public int getMaxWrapperDepth() {
        return this.maxWrapperRedirects;
    }

    /**
     * Returns the inherited timeOut field as it is.
     */
    public int getAdTimeoutSeconds() {
        return this.timeOut;
    }

    public List<String> getUserTrackingUrls() {
        return this.userTrackingUrls;
    }

    public boolean isAutoPlay() {
        return this.autoPlay;
    }

    public boolean isPlayContent() {
        return this.playContent;
    }

    /**
     * Reads the inherited replayAds field.
     */
    public boolean isReplayEnabled() {
        return this.replayAds;
    }
}
