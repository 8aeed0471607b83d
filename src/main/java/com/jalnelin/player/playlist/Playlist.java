/*
 * Exposes the fields inherited from MediaConfig through named getters and adds a few lookups
 * derived from them. The pre-roll, mid-roll and post-roll getters each scan adSlots on the first
 * call and cache the result behind a checked flag. getTracks builds its PlaylistTracks once, on
 * first use. Which field a getter returns goes by the code, not the name: for example, isLive
 * reads the radio field and getMatching returns getBeacons.
 */
package com.jalnelin.player.playlist;

import com.jalnelin.player.config.MediaConfig;

import java.util.List;

public class Playlist extends MediaConfig {

    /**
     * Set once the matching slot scan has run, so the cached trigger, possibly null, is returned
     * without scanning again.
     */
    private boolean preRollChecked = false;
    private boolean postRollChecked = false;
    private boolean midRollChecked = false;

    private PlaylistTracks tracks;

    private PlaylistTrigger preRoll;
    private PlaylistTrigger postRoll;
    private PlaylistTrigger midRoll;

    public Playlist() {}

    public String getKey() {
        return this.key;
    }

    public boolean hasAdTag() {
        return (this.adTag != null);
    }

    public boolean hasAdBreak() {
        return (this.getAdBreak() != null);
    }

    public boolean hasCredentials() {
        return (this.credentials != null);
    }

    /**
     * Calls getMidRoll, so it runs and caches the adSlots scan on first use; the other has-roll
     * checks work the same way.
     */
    public boolean hasMidRoll() {
        return (this.getMidRoll() != null);
    }

    public boolean hasPostRoll() {
        return (this.getPostRoll() != null);
    }

    public boolean hasPreRoll() {
        return (this.getPreRoll() != null);
    }

    public boolean isLive() {
        return this.radio;
    }

    /**
     * Case-insensitive; a null aspect ratio gives false.
     */
    public boolean isFourByThree() {
        return "4:3".equalsIgnoreCase(this.getAspectRatio());
    }

    public AdTagConfig getAdTag() {
        return this.adTag;
    }

    public String getCategory() {
        return this.category;
    }

    public MediaItem2 getAdBreak() {
        return this.adBreak;
    }

    public List<String> getMatching(String str) {
        return this.getBeacons(str);
    }

    /**
     * Returns the first track flagged as default, else the first track, else null for an empty
     * list.
     */
    public SubtitleTrack getDefaultSubtitle() {
        SubtitleTrack entry_first = null;
        for (SubtitleTrack entry: this.getSubtitles()) {
            if (entry.isDefault()) {
                return entry;
            }

            if (entry_first == null) {
                entry_first = entry;
            }
        }

        return entry_first;
    }

    public String getDeliveryType() {
        return this.deliveryType;
    }

    public String getDescription() {
        return this.description;
    }

    public Credentials getCredentials() {
        return this.credentials;
    }

    public int getDuration() {
        return this.duration;
    }

    public String getKeywords() {
        return this.keywords;
    }

    public String getMediaUrl() {
        return this.mediaUrl;
    }

    public PlaylistTrigger getMidRoll() {
        // Scans only once, because the flag is set before the loop; later changes to adSlots are
        // not seen.
        if (! midRollChecked) {
            midRollChecked = true;
            for (PlaylistTrigger entry: adSlots) {
                // The type match ignores case, and the last midroll slot wins over earlier ones.
                if ("midroll".equalsIgnoreCase(entry.getType())) {
                    midRoll = entry;
                }
            }
        }
        return midRoll;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public PlaylistOptions getPlayerSettings() {
        return this.playerSettings;
    }

    public PlaylistTracks getTracks() {
        // Built once from this playlist and reused on later calls.
        if (tracks == null) {
            tracks = new PlaylistTracks(this);
        }
        return tracks;
    }

    public int getPositionDuration() {
        return this.positionDuration;
    }

    public PlaylistTrigger getPostRoll() {
        if (! postRollChecked) {
            postRollChecked = true;
            for (PlaylistTrigger entry: adSlots) {
                // Same rule as the mid-roll scan: case is ignored and the last postroll slot wins.
                if ("postroll".equalsIgnoreCase(entry.getType())) {
                    postRoll = entry;
                }
            }
        }
        return postRoll;
    }

    public String getPosterUrl() {
        return this.posterUrl;
    }

    public PlaylistTrigger getPreRoll() {
        if (! preRollChecked) {
            preRollChecked = true;
            for (PlaylistTrigger entry: adSlots) {
                // Same rule as the mid-roll scan: case is ignored and the last preroll slot wins.
                if ("preroll".equalsIgnoreCase(entry.getType())) {
                    preRoll = entry;
                }
            }
        }
        return preRoll;
    }

    public int getRatioHeight() {
        return this.ratioHeight;
    }

    public int getRatioWidth() {
        return this.ratioWidth;
    }

    public PlaylistLink getSeekThumb() {
        return this.seekThumb;
    }

    public String getStreamType() {
        return this.streamType;
    }

    public List<SubtitleTrack> getSubtitles() {
        return this.subtitles;
    }

    public String getTitle() {
        return this.title;
    }

    public String getAspectRatio() {
        return this.videoAspectRatio;
    }

    public long getId() {
        return this.id;
    }

    /**
     * Calls getPreRoll, so printing the playlist also runs and caches the pre-roll scan.
     */
    public String toString() {
        return "PLAYLIST: " + this.id + ", " + this.key + ", " + this.category + ", " + this.mimeType + ", " + this.mediaUrl + ", " + this.posterUrl + ",\nPRE-ROLL: " + this.getPreRoll();
    }
}
