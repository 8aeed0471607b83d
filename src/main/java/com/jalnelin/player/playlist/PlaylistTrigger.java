/*
 * An ad slot entry: its inherited name is the type that Playlist matches against preroll, midroll
 * and postroll, and its url is the value.
 */
package com.jalnelin.player.playlist;

import com.jalnelin.player.config.Endpoint;

public class PlaylistTrigger extends Endpoint {
    public PlaylistTrigger() {
    }

    public String getType() {
        return this.name;
    }

    public String getValue() {
        return this.url;
    }

    public String toString() {
        return "TRIGGER: , " + this.name + ", " + getValue();
    }
}
