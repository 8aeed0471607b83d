/*
 * Captures a MediaConfig's event URL lists into one final field per playback event, looked up by
 * lowercase key at construction. For a key that exists, the field holds the stored list, so later
 * addEvent calls for that key show up here. For an absent key it holds a detached empty list, so
 * the config should be fully parsed first.
 */
package com.jalnelin.player.config;

import java.util.List;

public abstract class TrackingEvents {

    protected final List<String> startEvents;
    protected final List<String> errorEvents;
    protected final List<String> viewedEvents;
    protected final List<String> playClickedEvents;
    protected final List<String> replayEvents;
    protected final List<String> pauseEvents;
    protected final List<String> resumeEvents;
    protected final List<String> fullscreenEvents;
    protected final List<String> viewabilityEvents;

    protected final List<String> autoplayEvents;
    protected final List<String> firstQuartileEvents;
    protected final List<String> midpointEvents;
    protected final List<String> thirdQuartileEvents;
    protected final List<String> completeEvents;

    /**
     * HashMap lookups are case-sensitive, so an events key of "firstQuartile" would not match
     * "firstquartile".
     */
    public TrackingEvents(MediaConfig config) {
        startEvents = config.getEvents("start");
        errorEvents = config.getEvents("error");
        viewedEvents = config.getEvents("viewed");
        playClickedEvents = config.getEvents("playclicked");
        replayEvents = config.getEvents("replay");
        pauseEvents = config.getEvents("pause");
        resumeEvents = config.getEvents("resume");
        fullscreenEvents = config.getEvents("fullscreen");
        viewabilityEvents = config.getEvents("viewability");

        autoplayEvents = config.getEvents("autoplay");
        firstQuartileEvents = config.getEvents("firstquartile");
        midpointEvents = config.getEvents("midpoint");
        thirdQuartileEvents = config.getEvents("thirdquartile");
        completeEvents = config.getEvents("complete");

        //unused
        config.getEvents("abort");
        // The results are discarded; these lookups store nothing and leave the config unchanged.
        config.getEvents("loadtime");
        config.getEvents("onreplay");
        config.getEvents("ontouch");
        config.getEvents("stalled");
        config.getEvents("waiting");
    }
}
