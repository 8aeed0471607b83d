/*
 * Wraps either a playlist item or a VAST ad and answers the player's questions about it. The
 * playlist constructor copies the MIME type, delivery type and stream type, which drive isHls,
 * isLive and isLiveHls. The ad constructor takes the type and API framework from the ad's
 * companion media file, which drive isGoogleIma. Accessors backed by the playlist item return
 * null, 0 or false for an ad-backed instance.
 */
package com.jalnelin.player.playback;

import android.view.ViewGroup;

import com.jalnelin.ad.vast.VastAd;
import com.jalnelin.ad.vast2.MediaFile;
import com.jalnelin.player.playlist.Credentials;
import com.jalnelin.player.playlist.Playlist;
import com.jalnelin.player.playlist.PlaylistLink;
import com.jalnelin.player.playlist.SubtitleTrack;

import java.util.List;

public class PlaybackMedia {

    /**
     * Delivery type from the playlist; isLive treats "live" in any case as live.
     */
    protected String broadcastType;

    /**
     * Set by the caller through setAdContainer; LocalPlayer passes it to the AdPlayer for IMA ads.
     */
    private ViewGroup adContainer;

    protected String contentType;

    private String adName;

    protected String liveType;

    private Playlist mediaItem;

    private VastAd adSource;

    public PlaybackMedia(Playlist paramPlaylist) {
        this.mediaItem = paramPlaylist;
        paramPlaylist.getTitle();
        this.contentType = paramPlaylist.getMimeType();
        this.broadcastType = paramPlaylist.getDeliveryType();
        this.liveType = paramPlaylist.getStreamType();
    }

    /**
     * If the ad has no companion file, contentType and adName stay null and isGoogleIma returns
     * false.
     */
    public PlaybackMedia(VastAd paramVastAd) {
        this.adSource = paramVastAd;
        MediaFile mediaFile = paramVastAd.getCompanion();
        if (mediaFile != null) {
            this.contentType = mediaFile.getType();
            this.adName = mediaFile.getApiFramework();
        }
    }

    public ViewGroup getAdContainer() {
        return this.adContainer;
    }

    /**
     * Compares the code case-insensitively with each track's code, so "EN" finds a track coded
     * "en". With a null code, no item, no list or no match, it returns the default subtitle, which
     * may itself be null.
     */
    public SubtitleTrack findSubtitle(String paramString) {
        if (paramString == null)
            return getDefaultSubtitle();
        if (this.mediaItem != null) {
            List<SubtitleTrack> list = this.mediaItem.getSubtitles();
            if (list != null)
                for (SubtitleTrack subtitleTrack : list) {
                    if (paramString.equalsIgnoreCase(subtitleTrack.getCode()))
                        return subtitleTrack;
                }
        }
        return getDefaultSubtitle();
    }

    public void setAdContainer(ViewGroup paramViewGroup) {
        this.adContainer = paramViewGroup;
    }

    public SubtitleTrack getDefaultSubtitle () {
        if(this.mediaItem != null) {
            return this.mediaItem.getDefaultSubtitle();
        }
        return null;
    }

    public Credentials getMediaMeta() {
        if (this.mediaItem != null) {
            return this.mediaItem.getCredentials();
        }
        return null;
    }

    /**
     * A value of 0 means no explicit ratio; LocalPlayer then falls back to 4:3 or 16:9.
     */
    public int getRatioHeight () {
        if(this.mediaItem != null) {
            return this.mediaItem.getRatioHeight();
        }
        return 0;
    }

    public int getRatioWidth () {
        if(this.mediaItem != null) {
            return this.mediaItem.getRatioWidth();
        }
        return 0;
    }

    public PlaylistLink getStreamInfo() {
        if (this.mediaItem != null)
            return this.mediaItem.getSeekThumb();
        return null;
    }

    public List<SubtitleTrack> getSubtitles() {
        if (this.mediaItem != null)
            return this.mediaItem.getSubtitles();
        return null;
    }

    public boolean isProtected() {
        if (this.mediaItem != null)
            return this.mediaItem.hasCredentials();
        return false;
    }

    /**
     * Requires an ad source, the IMA content type and the "GoogleIMA" API framework together, with
     * both strings compared case-insensitively.
     */
    public boolean isGoogleIma() {
        if (this.adSource == null || !"application/vnd.jalnelin-googleima".equalsIgnoreCase(this.contentType) || !"GoogleIMA".equalsIgnoreCase(this.adName))
            return false;
        return true;
    }

    /**
     * Recognises the two HLS MIME types in any case; a null type is not HLS.
     */
    public boolean isHls() {
        if (this.contentType != null && ("application/x-mpegURL".equalsIgnoreCase(this.contentType) || "vnd.apple.mpegURL".equalsIgnoreCase(this.contentType)))
            return true;
        return false;
    }

    /**
     * The item is live when either the delivery type or the stream type equals "live", in any
     * case.
     */
    public boolean isLive() {
        if (this.broadcastType != null && this.broadcastType.toLowerCase().equalsIgnoreCase("live"))
            return true;
        if (this.liveType != null && this.liveType.toLowerCase().equalsIgnoreCase("live"))
            return true;
        return false;
    }

    /**
     * Uses the same MIME check as isHls, but only for live items.
     */
    public boolean isLiveHls() {

        if(this.isLive() == false) {
            return false;
        }

        if(this.contentType != null && ("application/x-mpegURL".equalsIgnoreCase(this.contentType) ||
                "vnd.apple.mpegURL".equalsIgnoreCase(this.contentType))) {
            return true;
        }

        return false;
    }

    public boolean is4x3() {
        if (this.mediaItem != null)
            return this.mediaItem.isFourByThree();
        return false;
    }
}
