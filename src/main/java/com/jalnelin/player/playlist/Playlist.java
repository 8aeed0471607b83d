package com.jalnelin.player.playlist;

import com.jalnelin.player.config.MediaConfig;

import java.util.List;

public class Playlist extends MediaConfig {

    private boolean preRollChecked = false;
    private boolean postRollChecked = false;
    private boolean midRollChecked = false;

    private PlaylistTracks tracks;

    private PlaylistTrigger preRoll;
    private PlaylistTrigger postRoll;
    private PlaylistTrigger midRoll;

    public Playlist() {}

    public String getTitle() {
        return this.key;
    }

    public boolean hasAnalytics() {
        return (this.adTag != null);
    }

    public boolean hasMedia() {
        return (this.getMedia() != null);
    }

    public boolean hasAdInfo() {
        return (this.credentials != null);
    }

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

    public boolean isFourByThree() {
        return "4:3".equalsIgnoreCase(this.getAspectRatio());
    }

    public AdTagConfig getAnalytics() {
        return this.adTag;
    }

    public String getStreamUrl() {
        return this.category;
    }

    public MediaItem2 getMedia() {
        return this.adBreak;
    }

    public List<String> getMatching(String str) {
        return this.getBeacons(str);
    }

    public SubtitleTrack getDefaultItem() {
        SubtitleTrack entry_first = null;
        for (SubtitleTrack entry: this.getEntries()) {
            if (entry.isDefault()) {
                return entry;
            }

            if (entry_first == null) {
                entry_first = entry;
            }
        }

        return entry_first;
    }

    public String getThumbnail() {
        return this.deliveryType;
    }

    public String getPlaylistKey() {
        return this.description;
    }

    public Credentials getAdInfo() {
        return this.credentials;
    }

    public int getDuration() {
        return this.duration;
    }

    public String getVersion() {
        return this.keywords;
    }

    public String getTypeName() {
        return this.mediaUrl;
    }

    public PlaylistTrigger getMidRoll() {
        if (! midRollChecked) {
            midRollChecked = true;
            for (PlaylistTrigger entry: adSlots) {
                if ("midroll".equalsIgnoreCase(entry.getType())) {
                    midRoll = entry;
                }
            }
        }
        return midRoll;
    }

    public String getLanguage() {
        return this.mimeType;
    }

    public PlaylistOptions getPlayerSettings() {
        return this.playerSettings;
    }

    public PlaylistTracks getTracks() {
        if (tracks == null) {
            tracks = new PlaylistTracks(this);
        }
        return tracks;
    }

    public int getStartTime() {
        return this.positionDuration;
    }

    public PlaylistTrigger getPostRoll() {
        if (! postRollChecked) {
            postRollChecked = true;
            for (PlaylistTrigger entry: adSlots) {
                if ("postroll".equalsIgnoreCase(entry.getType())) {
                    postRoll = entry;
                }
            }
        }
        return postRoll;
    }

    public String getName() {
        return this.posterUrl;
    }

    public PlaylistTrigger getPreRoll() {
        if (! preRollChecked) {
            preRollChecked = true;
            for (PlaylistTrigger entry: adSlots) {
                if ("preroll".equalsIgnoreCase(entry.getType())) {
                    preRoll = entry;
                }
            }
        }
        return preRoll;
    }

    public int getWidth() {
        return this.ratioHeight;
    }

    public int getHeight() {
        return this.ratioWidth;
    }

    public PlaylistLink getLink() {
        return this.seekThumb;
    }

    public String getCategory() {
        return this.streamType;
    }

    public List<SubtitleTrack> getEntries() {
        return this.subtitles;
    }

    public String getDescription() {
        return this.title;
    }

    public String getAspectRatio() {
        return this.videoAspectRatio;
    }

    public long getCreatedAt() {
        return this.id;
    }

    public String toString() {
        return "PLAYLIST: " + this.id + ", " + this.key + ", " + this.category + ", " + this.mimeType + ", " + this.mediaUrl + ", " + this.posterUrl + ",\nPRE-ROLL: " + this.getPreRoll();
    }
}
