package com.jalnelin.player.playlist;

import com.jalnelin.player.config.AdTag;

/**
 * Reuses AdTag's fields for credentials; the accessor names, not the field names, give their
 * meaning.
 */
public class Credentials extends AdTag {

    // ConfigParser: source = "client_id", pollUrl = "token", pollInterval = "video_id"
    public String getAid() {
        return this.source;
    }

    public String getToken() {
        return this.pollUrl;
    }

    public String getVideoId() {
        return this.pollInterval;
    }

    @Override
    public String toString() {
        return "Credentials{aid=" + this.source + ", token=" + this.pollUrl + ", videoId=" + this.pollInterval + "}";
    }
}
