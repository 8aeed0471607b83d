package com.jalnelin.player.playlist;

import com.jalnelin.player.config.PollConfig;

public class AdTagConfig extends PollConfig {

    // ConfigParser: url = tag "source" (VAST tag), label = "poll.url" (ad marker), interval = "poll.interval", retries = "retry"
    public String getAdTagUrl() {
        return this.url;
    }

    public String getUrl() {
        return this.label;
    }

    public int getRefreshSeconds() {
        return this.interval;
    }

    public int getSlotCount() {
        return this.retries;
    }

    /**
     * Enabled only when the ad marker is non-empty, whatever the tag URL.
     */
    public boolean isEnabled() {
        return this.label != null && this.label.length() > 0;
    }
}
