/*
 * Presents the inherited request field as the URL and notificationUrl as the alternate URL.
 */
package com.jalnelin.player.playlist;

import com.jalnelin.player.config.AdBreakInfo;

public class PlaylistLink extends AdBreakInfo {
    public PlaylistLink() {
    }

    public String getUrl() {
        return this.request;
    }

    public String getAltUrl() {
        return this.notificationUrl;
    }
}
