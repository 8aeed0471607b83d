/*
 * Exposes the tracking event URL lists that TrackingEvents builds from a MediaConfig; Playlist
 * creates one per playlist on demand. Each getter returns the inherited list directly. The first
 * four read event lists whose names differ from the getter names.
 */
package com.jalnelin.player.playlist;

import com.jalnelin.player.config.MediaConfig;
import com.jalnelin.player.config.TrackingEvents;

import java.util.List;

public class PlaylistTracks extends TrackingEvents {
    public PlaylistTracks(MediaConfig mediaConfig) {
        super(mediaConfig);
    }

    /**
     * Returns autoplayEvents.
     */
    public List<String> getAudioList() {
        return this.autoplayEvents;
    }

    /**
     * Returns completeEvents.
     */
    public List<String> getSubtitleList() {
        return this.completeEvents;
    }

    /**
     * Returns errorEvents.
     */
    public List<String> getQualityList() {
        return this.errorEvents;
    }

    /**
     * Returns firstQuartileEvents.
     */
    public List<String> getBitrateList() {
        return this.firstQuartileEvents;
    }

    public List<String> getFullscreenEvents() {
        return this.fullscreenEvents;
    }

    public List<String> getMidpointEvents() {
        return this.midpointEvents;
    }

    public List<String> getPauseEvents() {
        return this.pauseEvents;
    }

    public List<String> getPlayClickedEvents() {
        return this.playClickedEvents;
    }

    public List<String> getReplayEvents() {
        return this.replayEvents;
    }

    public List<String> getResumeEvents() {
        return this.resumeEvents;
    }

    public List<String> getStartEvents() {
        return this.startEvents;
    }

    public List<String> getThirdQuartileEvents() {
        return this.thirdQuartileEvents;
    }

    public List<String> getViewabilityEvents() {
        return this.viewabilityEvents;
    }

    public List<String> getViewedEvents() {
        return this.viewedEvents;
    }
}
