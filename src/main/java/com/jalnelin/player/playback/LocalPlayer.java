/*
 * Chooses and drives one of three playback backends for one URL: an IMA AdPlayer, an HlsPlayer
 * drawing into a second video view, or the plain VideoView with an optional sideloaded subtitle
 * file. load() resets per-item state, classifies the media from its URL suffix and flags, switches
 * which pair of views is visible, and wires the stored completion, error and prepared listeners
 * into the chosen backend. Those setters must therefore be called before load() to take effect.
 * The control methods dispatch to whichever backend field is non-null, checking adPlayer first,
 * then hlsPlayer, then the VideoView. On the VideoView path a subtitle is fetched asynchronously,
 * written to a cache file and attached as a timed-text track once both the file and a prepared
 * MediaPlayer exist.
 */
package com.jalnelin.player.playback;

import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.VideoView;

import app.device.task.SubtitleFetcher;
import app.device.PlayerLog;

import com.jalnelin.ad.ima.AdPlayer;
import com.jalnelin.player.controls.SubtitleListener;
import com.jalnelin.player.playlist.SubtitleTrack;
import com.jalnelin.player.view.VtnVideoView;

import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class LocalPlayer implements Renderer {

    // Positions are exposed in seconds; VideoView works in milliseconds.
    private static final int timeScale = 1000;

    /**
     * Used for direct files and ads, and shown together with placeholderView.
     */
    private final VideoView videoView;

    /**
     * Handed to HlsPlayer and shown together with secondaryView while a stream plays.
     */
    private final VideoView streamView;

    /**
     * Passed to each new HlsPlayer, which draws its subtitles here.
     */
    private StyledPlayerView subtitleView;

    private final View placeholderView;

    private final View secondaryView;

    /**
     * Non-null only while an IMA item is loaded; every control method then routes to it and
     * returns.
     */
    private AdPlayer adPlayer;

    /**
     * Non-null only while an attached HlsPlayer is the active backend; load() nulls it whenever it
     * falls back to the VideoView.
     */
    private HlsPlayer hlsPlayer;

    /**
     * Survives the reset of hlsPlayer so that a later load() of the same URL reuses the existing
     * HlsPlayer instead of building a new one.
     */
    private HlsPlayer cachedHlsPlayer;

    private SubtitleListener subtitleListener;

    /**
     * Captured in the prepared wrapper and cleared by load() and by a late subtitle;
     * setupSubtitleSource does nothing while it is null.
     */
    private MediaPlayer mediaPlayer;

    /**
     * While non-null, tryLoadSubtitle refuses to start another fetch; load() clears it for each
     * new item.
     */
    private File subtitleFile;

    /**
     * isHls means live media reached over HLS; isLive is set for any media flagged live.
     */
    private boolean isHls = false;
    private boolean isLive = false;

    /**
     * True for any HLS media, live or not, detected by a .m3u8 suffix or the media's HLS flag.
     */
    private boolean isStreaming = false;

    /**
     * Guards against adding and selecting the subtitle track again on each later prepare or
     * start().
     */
    private boolean subtitleSelected;

    private String url;

    private MediaPlayer.OnCompletionListener completionListener;

    private MediaPlayer.OnPreparedListener preparedListener;

    private MediaPlayer.OnErrorListener errorListener;

    /**
     * Arguments come in view pairs: the placeholder and main VideoView, then the secondary view
     * and stream VideoView, then the subtitle view for HLS.
     */
    public LocalPlayer(View paramView1, VideoView paramVideoView1, View paramView2, VideoView paramVideoView2, StyledPlayerView paramStyledPlayerView) {
        this.placeholderView = paramView1;
        this.videoView = paramVideoView1;
        this.secondaryView = paramView2;
        this.streamView = paramVideoView2;
        this.subtitleView = paramStyledPlayerView;
    }

    /**
     * Returns true only when a fetch was started, in which case the caller must not set the video
     * source because the fetch callbacks do it. Returns false for null media, an already stored
     * subtitle file, or no track matching the device language, e.g. findSubtitle("en") on an
     * English device.
     */
    private boolean tryLoadSubtitle(PlaybackMedia paramPlaybackMedia) {
        if(paramPlaybackMedia == null || this.subtitleFile != null)
            return false;

        SubtitleTrack subtitleTrack = paramPlaybackMedia.findSubtitle(Locale.getDefault().getLanguage());
        if(subtitleTrack == null)
            return false;

        PlayerLog.debug("subtitleObj", "subtitleObj.getFile: " + subtitleTrack.getFile());
        PlayerLog.debug("subtitleObj", "subtitleObj.getCode: " + subtitleTrack.getCode());
        PlayerLog.debug("subtitleObj", "subtitleObj.getLanguage: " + subtitleTrack.getLanguage());

        PlayerLog.debug("subtitleObj", "Locale.ENGLISH.getLanguage: " + Locale.ENGLISH.getLanguage());
        PlayerLog.debug("subtitleObj", "Locale.getDefault.getISO3Language: " + Locale.getDefault().getISO3Language());
        PlayerLog.debug("subtitleObj", "Locale.getDefault.getLanguage: " + Locale.getDefault().getLanguage());

        SubtitleFetcher subtitleFetcher = new SubtitleFetcher(this.videoView.getContext()) {

            @Override
            protected void onResult(String param1String) {
                PlayerLog.debug("subtitle ready");
                if (param1String != null) {
                    try {
                        // The file sits in the app cache directory and is marked for deletion when
                        // the process exits.
                        File file = File.createTempFile("sample_" + (new Random()).nextInt(1000) + ".vtt", null, LocalPlayer.this.videoView.getContext().getCacheDir());
                        file.deleteOnExit();
                        LocalPlayer.this.subtitleFile = file;
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                        outputStreamWriter.write(param1String.trim());
                        outputStreamWriter.close();
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } catch (IOException iOException) {
                        PlayerLog.error(iOException.getLocalizedMessage());
                    }
                    // If the video was already prepared before the subtitle arrived, playback is
                    // stopped and the prepare state cleared, so the reload below prepares again
                    // and the prepared wrapper can attach the new track.
                    if (LocalPlayer.this.mediaPlayer != null) {
                        LocalPlayer.this.videoView.stopPlayback();
                        LocalPlayer.this.mediaPlayer = null;
                        LocalPlayer.this.subtitleSelected = false;
                    }
                    LocalPlayer.this.setVideoSource();

                    PlayerLog.debug("GetSubTitle ==> setupSubtitleSource");
                    // mediaPlayer was just cleared or is not yet prepared, so this call only
                    // clears the displayed text; the track itself is attached from the prepared
                    // wrapper.
                    LocalPlayer.this.setupSubtitleSource();
                }

            }

            // A failed fetch still starts the video, just without subtitles.
            @Override
            protected void onError() {
                LocalPlayer.this.setVideoSource();
            }
        };
        subtitleFetcher.setUrl(subtitleTrack.getFile());
        subtitleFetcher.fetch();
        return true;
    }

    /**
     * Always clears any displayed subtitle text first. It continues only when a prepared
     * MediaPlayer and a subtitle file both exist and no track has been selected yet.
     */
    private void setupSubtitleSource() {
        if (this.subtitleListener != null)
            this.subtitleListener.onSubtitleText(null);
        if (this.mediaPlayer != null) {
            if (this.subtitleFile == null || this.subtitleSelected == true)
                return;
            PlayerLog.debug("loading subtitle");
        } else
            return;

        // Only on API 21 and later is the track attached; older devices play without sideloaded
        // subtitles.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                this.mediaPlayer.addTimedTextSource(this.subtitleFile.getPath(), MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
            } catch (IOException iOException) {
                PlayerLog.error(iOException.getLocalizedMessage());
            }
            new MediaPlayer();
            PlayerLog.debug("loaded subtitle");
            // Selects the first track of type 3, MEDIA_TRACK_TYPE_TIMEDTEXT, the type
            // addTimedTextSource adds; type 4, MEDIA_TRACK_TYPE_SUBTITLE, is only logged. With
            // tracks [video 1, audio 2, timed text 3], index 2 is selected and the loop stops.
            MediaPlayer.TrackInfo[] arrayOfTrackInfo = this.mediaPlayer.getTrackInfo();
            for (int i = 0; i < arrayOfTrackInfo.length; i++) {
                if (arrayOfTrackInfo[i].getTrackType() == 3) {
                    this.mediaPlayer.selectTrack(i);
                    PlayerLog.debug("selected subtitle");
                    this.subtitleSelected = true;
                    break;
                }
                if (arrayOfTrackInfo[i].getTrackType() == 4)
                    PlayerLog.debug("subtitle track avail at: " + i);
                PlayerLog.debug("getTrackType: " + i + ", : " + arrayOfTrackInfo[i].getTrackType());
            }
            // The cue listener is installed only once a track is selected, so no text events
            // arrive otherwise.
            if (this.subtitleSelected) {
                this.mediaPlayer.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {

                    // Starts as the empty string rather than null, so the first null cue still
                    // gets through and clears the display.
                    public String lastText = "";

                    @Override
                    public void onTimedText(MediaPlayer param1MediaPlayer, TimedText param1TimedText) {
                        String text;
                        if (param1TimedText != null) {
                            text = param1TimedText.getText();
                        } else {
                            text = null;
                        }
                        // Only consecutive null cues are dropped; repeated identical text is still
                        // forwarded.
                        if (this.lastText == null && text == null)
                            return;
                        this.lastText = text;
                        PlayerLog.trace("onTimedText: " + text);
                        if (LocalPlayer.this.subtitleListener != null) {
                            if (text != null)
                                text = text.trim();
                            // A cue that trims to empty, such as a lone newline, is sent as null
                            // so the listener clears the subtitle instead of showing a blank line.
                            String subtitle = !"".equals(text) ? text : null;
                            LocalPlayer.this.subtitleListener.onSubtitleText(subtitle);
                        }
                    }
                });
            }
            PlayerLog.debug("setOnTimedTextListener subtitle");
        }


    }

    /**
     * On API 21 and later the URL is opened with a custom request header through the header map;
     * older devices get the bare path with no header.
     */
    private void setVideoSource() {
        if (Build.VERSION.SDK_INT >= 21) {
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("X-JALNELIN-APP", "v3.0");
            this.videoView.setVideoURI(Uri.parse(this.url), hashMap);
            return;
        }
        this.videoView.setVideoPath(this.url);
    }

    @Override
    public void setCompletionListener(MediaPlayer.OnCompletionListener paramOnCompletionListener) {
        this.completionListener = paramOnCompletionListener;
    }

    @Override
    public void setErrorListener(MediaPlayer.OnErrorListener paramOnErrorListener) {
        this.errorListener = paramOnErrorListener;
    }

    /**
     * Stores a wrapper rather than the callback itself, and load() passes that wrapper to
     * whichever backend it picks. The wrapper captures the MediaPlayer for subtitle setup, adjusts
     * the view ratio, attaches the subtitle, re-lays out the view, and only then forwards to the
     * caller's callback.
     */
    @Override
    public void setPreparedListener(final MediaPlayer.OnPreparedListener preparedCallback) {
        this.preparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer param1MediaPlayer) {
                LocalPlayer.this.mediaPlayer = param1MediaPlayer;
                if (param1MediaPlayer != null && LocalPlayer.this.videoView instanceof VtnVideoView) {
                    ((PlayerLog)null).trace("video dimen: " + param1MediaPlayer.getVideoWidth() + "x" + param1MediaPlayer.getVideoHeight());
                    // The ratio is updated only for positive dimensions that differ from the
                    // current ratio: a 1280x720 report on a 16x9 ratio calls setRatio(1280, 720),
                    // while a second 1280x720 report or a 0x0 audio-only report changes nothing.
                    if (param1MediaPlayer.getVideoWidth() > 0 && param1MediaPlayer.getVideoHeight() > 0 && (((VtnVideoView)LocalPlayer.this.videoView).getRatioWidth() != param1MediaPlayer.getVideoWidth() || ((VtnVideoView)LocalPlayer.this.videoView).getRatioHeight() != param1MediaPlayer.getVideoHeight()))
                        ((VtnVideoView)LocalPlayer.this.videoView).setRatio(param1MediaPlayer.getVideoWidth(), param1MediaPlayer.getVideoHeight());
                }
                ((PlayerLog)null).debug("onPrepared ==> setupSubtitleSource");
                LocalPlayer.this.setupSubtitleSource();
                LocalPlayer.this.videoView.requestLayout();
                LocalPlayer.this.videoView.invalidate();
                if (preparedCallback != null)
                    preparedCallback.onPrepared(param1MediaPlayer);
            }
        };
    }

    /**
     * Also forwarded to the current HlsPlayer so that a listener set after load() still reaches
     * it.
     */
    @Override
    public void setSubtitleListener(SubtitleListener paramSubtitleListener) {
        this.subtitleListener = paramSubtitleListener;
        if (this.hlsPlayer != null)
            this.hlsPlayer.setMedia(paramSubtitleListener);
    }

    @Override
    public boolean hasHlsPlayer() {
        boolean bool;
        bool = this.hlsPlayer != null ? true: false;
        return bool;
    }

    @Override
    public boolean isLiveStream() {
        // True for any media flagged live, not only for HLS.
        return (this.isHls || this.isLive);
    }

    @Override
    public void load(String paramString, PlaybackMedia paramPlaybackMedia) {

        boolean playHls = false;

        this.url = paramString;
        // Clears the previous item's player and subtitle so they are not reused; clearing
        // subtitleFile also lets tryLoadSubtitle fetch again.
        this.mediaPlayer = null;
        this.subtitleFile = null;
        this.subtitleSelected = false;

        this.isStreaming = false;
        this.isHls = false;
        this.isLive = false;

        // The old ad player loses its listeners before release so that none of its callbacks reach
        // the new item's listeners.
        if (this.adPlayer != null) {
            this.adPlayer.setCompletionListener((MediaPlayer.OnCompletionListener)null);
            this.adPlayer.setErrorListener((MediaPlayer.OnErrorListener)null);
            this.adPlayer.setPreparedListener((MediaPlayer.OnPreparedListener)null);
            this.adPlayer.releaseAds();
        }
        this.adPlayer = null;
        // Only listeners are cleared here; the object stays alive because it may be reused through
        // cachedHlsPlayer.
        if (this.hlsPlayer != null) {
            this.hlsPlayer.setOnCompletionListener(null);
            this.hlsPlayer.setOnErrorListener(null);
            this.hlsPlayer.setOnPreparedListener(null);
        }

        if(paramPlaybackMedia != null) {

            if(paramPlaybackMedia.isLive()) {
                this.isLive = true;
            }

            // isHls needs the live flag plus either a .m3u8 suffix, compared case-insensitively so
            // "A.M3U8" matches, or the media's live-HLS flag. The same non-live URL sets only
            // isStreaming.
            if((this.url != null && this.url.toLowerCase().endsWith(".m3u8") && paramPlaybackMedia.isLive()) ||
                    (paramPlaybackMedia.isLive() && paramPlaybackMedia.isLiveHls())) {
                this.isHls = true;
            }

            if((this.url != null && this.url.toLowerCase().endsWith(".m3u8")) ||
                    paramPlaybackMedia.isHls()) {
                this.isStreaming = true;
            }

        }

        // Both flags can only be set when media is non-null, so paramPlaybackMedia is safe to
        // dereference in this block. Below Jelly Bean, HLS content falls through to the VideoView
        // path.
        if ((this.isHls || this.isStreaming) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.placeholderView.setVisibility(View.INVISIBLE);
            this.videoView.setVisibility(View.INVISIBLE);
            this.secondaryView.setVisibility(View.VISIBLE);
            this.streamView.setVisibility(View.VISIBLE);

            this.videoView.pause();
            if(this.videoView.canPause()) {
                this.videoView.stopPlayback();
                this.videoView.suspend();
            }

            // Reuses the cached player only when its current URL equals the new one; otherwise a
            // fresh HlsPlayer is built and given the subtitle listener.
            if (this.url != null && this.cachedHlsPlayer != null && this.url.equals(this.cachedHlsPlayer.getCurrentUrl())) {
                this.hlsPlayer = this.cachedHlsPlayer;
            } else {
                this.hlsPlayer = new HlsPlayer(this.streamView, this.url, paramPlaybackMedia, this.subtitleView);
                if (this.subtitleListener != null)
                    this.hlsPlayer.setMedia(this.subtitleListener);
            }

            // If the HlsPlayer is not attached, playHls stays false and the VideoView branch below
            // plays the URL instead.
            if (this.hlsPlayer.isAttached()) {
                playHls = true;
                if(this.streamView instanceof VtnVideoView) {
                    // The ratio comes from explicit media dimensions when both are positive,
                    // otherwise 4:3 when flagged, otherwise 16:9.
                    if(paramPlaybackMedia.getRatioWidth() > 0 && paramPlaybackMedia.getRatioHeight() > 0) {
                        ((VtnVideoView) this.streamView).setRatio(paramPlaybackMedia.getRatioWidth(), paramPlaybackMedia.getRatioHeight());
                    } else if(paramPlaybackMedia.is4x3()) {
                        ((VtnVideoView) this.streamView).setRatio4x3();
                    } else {
                        ((VtnVideoView) this.streamView).setRatio16x9();
                    }
                }
                this.cachedHlsPlayer = this.hlsPlayer;
                this.hlsPlayer.setOnCompletionListener(this.completionListener);
                // Live HLS gets no error listener, so stream errors are not reported to the
                // caller.
                this.hlsPlayer.setOnErrorListener(this.isHls?null:this.errorListener);
                this.hlsPlayer.setOnPreparedListener(this.preparedListener);
                this.hlsPlayer.setMuted(false);
                this.hlsPlayer.play();
            }
        }

        if(playHls == false) {
            this.placeholderView.setVisibility(View.VISIBLE);
            this.videoView.setVisibility(View.VISIBLE);
            this.secondaryView.setVisibility(View.INVISIBLE);
            this.streamView.setVisibility(View.INVISIBLE);

            // Drops the active stream player while cachedHlsPlayer keeps its reference for a later
            // reuse or for destroy().
            if(this.hlsPlayer != null) {
                this.hlsPlayer.setMuted(false);
            }
            this.hlsPlayer = null;
            if(this.videoView.canPause()) {
                this.videoView.stopPlayback();
                this.videoView.suspend();
            }

            if(paramPlaybackMedia != null && paramPlaybackMedia.isGoogleIma()) {
                PlayerLog.verbose("Load google Ima Ad: " + paramString);
                // The VideoView's own listeners are cleared because AdPlayer receives the caller's
                // listeners directly and drives the view itself.
                this.videoView.setOnCompletionListener(null);
                this.videoView.setOnErrorListener(null);
                this.videoView.setOnPreparedListener(null);

                this.adPlayer = new AdPlayer(this.videoView.getContext(), this.videoView, paramPlaybackMedia.getAdContainer());
                this.adPlayer.setCompletionListener(this.completionListener);
                this.adPlayer.setErrorListener(this.errorListener);
                this.adPlayer.setPreparedListener(this.preparedListener);
                this.adPlayer.setAdListener(this.subtitleListener);
                this.adPlayer.load(this.url);

                // Returns before the subtitle and VideoView listener wiring, which apply only to
                // plain video.
                return;
            }


            // When a fetch starts, the source is set later from its callback; otherwise it is set
            // now.
            if (!tryLoadSubtitle(paramPlaybackMedia))
                setVideoSource();

            this.videoView.setOnCompletionListener(this.completionListener);
            this.videoView.setOnErrorListener(this.errorListener);
            this.videoView.setOnPreparedListener(this.preparedListener);
        }
    }

    @Override
    public void resumeHls() {
        if(this.hlsPlayer != null) {
            this.hlsPlayer.pause();
        }
    }

    @Override
    public void suspend() {
        // While an ad is loaded only the ad is touched, and the VideoView is not suspended.
        if (this.adPlayer != null) {
            this.adPlayer.pause();
            return;
        }
        if (this.hlsPlayer != null) {
            this.hlsPlayer.resume();
        }

        if (this.cachedHlsPlayer != null) {
            this.cachedHlsPlayer.resume();
        }

        this.videoView.suspend();
    }

    @Override
    public void destroy() {
        // Listeners are detached from all backends before anything is released, so no callback
        // fires during teardown.
        if (this.adPlayer != null) {
            this.adPlayer.setCompletionListener((MediaPlayer.OnCompletionListener)null);
            this.adPlayer.setErrorListener((MediaPlayer.OnErrorListener)null);
            this.adPlayer.setPreparedListener((MediaPlayer.OnPreparedListener)null);
            this.adPlayer.releaseAds();
        }

        if (this.hlsPlayer != null) {
            this.hlsPlayer.setOnCompletionListener(null);
            this.hlsPlayer.setOnErrorListener(null);
            this.hlsPlayer.setOnPreparedListener(null);
        }

        if (this.videoView != null) {
            this.videoView.setOnCompletionListener(null);
            this.videoView.setOnErrorListener(null);
            this.videoView.setOnPreparedListener(null);
        }

        if(this.adPlayer != null) {
            this.adPlayer.releaseAds();
        }

        // load() never leaves hlsPlayer non-null without first copying it into cachedHlsPlayer, so
        // when hlsPlayer is set both fields hold the same object and one release covers both.
        if(this.hlsPlayer != null) {
            this.hlsPlayer.release();
            this.hlsPlayer = null;
        } else if(this.cachedHlsPlayer != null) {
            this.cachedHlsPlayer.release();
            this.cachedHlsPlayer = null;
        }
    }

    @Override
    public int getBufferPercentage() {
        if (this.adPlayer != null)
            return this.adPlayer.getBufferSeconds();
        if (this.hlsPlayer != null)
            return this.hlsPlayer.getPosition();
        return this.videoView.getBufferPercentage();
    }

    @Override
    public int getCurrentPosition() {
        if (this.adPlayer != null)
            return this.adPlayer.getCurrentSeconds();
        if (this.hlsPlayer != null)
            return this.hlsPlayer.getVideoWidth();
        // VideoView reports milliseconds and the result is truncated to whole seconds, e.g. 90500
        // becomes 90.
        return this.videoView.getCurrentPosition() / timeScale;
    }

    @Override
    public int getDuration() {
        if (this.adPlayer != null)
            return this.adPlayer.getDurationSeconds();
        if (this.hlsPlayer != null)
            return this.hlsPlayer.getVideoHeight();
        // For live HLS played through the VideoView, duration is reported as the current position,
        // so a progress bar sits at its end.
        if(this.isHls)
            return this.getCurrentPosition();
        // Converted from milliseconds the same way as the position, e.g. 600999 becomes 600.
        return this.videoView.getDuration() / timeScale;
    }

    @Override
    public boolean isPlaying() {
        if (this.adPlayer != null)
            return this.adPlayer.isPlaying();
        if (this.hlsPlayer != null)
            return this.hlsPlayer.isPlaying();
        return this.videoView.isPlaying();
    }

    @Override
    public void pause() {
        if (this.adPlayer != null) {
            this.adPlayer.pause();
            return;
        }
        if (this.hlsPlayer != null) {
            this.hlsPlayer.play();
            return;
        }
        this.videoView.pause();
    }

    @Override
    public void seekTo(int paramInt) {
        PlayerLog.trace("LOCAL_RENDERER", "seekTo: " + paramInt);
        if (this.adPlayer != null) {
            this.adPlayer.seekTo(paramInt);
            return;
        }
        if (this.hlsPlayer != null) {
            this.hlsPlayer.seekTo(paramInt);
            return;
        }
        // Seconds are converted to milliseconds, e.g. 45 becomes 45000. The seek is ignored for
        // live HLS or when the view reports it cannot seek forward.
        if (!this.isHls && this.videoView.canSeekForward())
            this.videoView.seekTo(paramInt * timeScale);
    }

    @Override
    public void start() {
        if (this.adPlayer != null) {
            this.adPlayer.play();
            return;
        }
        if (this.hlsPlayer != null) {
            this.hlsPlayer.stop();
            this.hlsPlayer.setMuted(false);
            return;
        }
        PlayerLog.debug("start ==> setupSubtitleSource");
        // Gives subtitle attachment another chance before playback; it returns at once when no
        // prepared player or file exists or a track is already selected.
        setupSubtitleSource();
        this.videoView.start();
    }
}
