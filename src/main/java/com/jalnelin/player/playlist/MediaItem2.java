/*
 * Presents the inherited name field as the source and the inherited time field as the bitrate.
 */
package com.jalnelin.player.playlist;

import com.jalnelin.player.config.TimeMarker;

public class MediaItem2 extends TimeMarker {
    public MediaItem2() {
    }

    public String getSource() {
        return this.name;
    }

    public int getBitrate() {
        return this.time;
    }
}
