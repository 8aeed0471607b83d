/*
 * Abstract base for parsed media fields, including per-name lists of beacon and event URLs. The
 * constructor creates empty collections and a default PlaylistOptions, so those maps and lists are
 * never null before parsing. addBeacon and addEvent build the per-name lists, and the protected
 * getters read them back.
 */
package com.jalnelin.player.config;

import com.jalnelin.player.playlist.AdTagConfig;
import com.jalnelin.player.playlist.Credentials;
import com.jalnelin.player.playlist.MediaItem2;
import com.jalnelin.player.playlist.PlaylistLink;
import com.jalnelin.player.playlist.PlaylistOptions;
import com.jalnelin.player.playlist.PlaylistTrigger;
import com.jalnelin.player.playlist.SubtitleTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class MediaConfig {

    protected long id;
    protected String key;
    protected String title;
    protected String category;
    protected String keywords;
    protected int duration;
    protected String mimeType;
    protected String deliveryType;
    protected String streamType;
    protected String mediaUrl;
    protected String description;
    protected PlaylistLink seekThumb;
    protected String posterUrl;
    protected boolean radio;
    protected Credentials credentials;
    protected List<PlaylistTrigger> adSlots;
    protected HashMap<String, List<String>> beacons;
    protected HashMap<String, List<String>> events;
    protected List<SubtitleTrack> subtitles;
    protected MediaItem2 adBreak;
    public AdTagConfig adTag;
    protected PlaylistOptions playerSettings;
    protected String videoAspectRatio;
    protected int ratioWidth;
    protected int ratioHeight;
    protected int bufferSeconds;
    protected int reBufferSeconds;
    protected int positionDuration;
    protected String vuKey;
    protected String posApi;

    /**
     * Only id and duration are set explicitly; the other strings and references stay null until
     * filled.
     */
    public MediaConfig() {
        id = 0;
        duration = 0;
        beacons = new HashMap<>();
        events = new HashMap<>();
        adSlots = new ArrayList<>();
        subtitles = new ArrayList<>();
        playerSettings = new PlaylistOptions();
    }

    /**
     * A missing name yields a new empty list that is not stored, so adding to it changes nothing
     * here. An existing name returns the stored list itself, which later addEvent calls keep
     * growing.
     */
    protected List<String> getEvents(String name) {
        List<String> list = events.get(name);
        return (list != null) ? list : new ArrayList<>();
    }

    /**
     * Same lookup as getEvents, but for the beacons map.
     */
    protected List<String> getBeacons(String name) {
        List<String> list = beacons.get(name);
        return (list != null) ? list : new ArrayList<>();
    }

    /**
     * Appends to the list for name, creating it on first use. For example, addEvent("start", "u1")
     * then addEvent("start", "u2") leaves start mapped to [u1, u2]; duplicates are kept.
     */
    public void addEvent(String name, String url) {
        List<String> list = events.get(name);
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(url);
        events.put(name, list);
    }

    /**
     * Same append-or-create logic as addEvent, for beacons.
     */
    public void addBeacon(String name, String url) {
        List<String> list = beacons.get(name);
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(url);
        beacons.put(name, list);
    }

}
