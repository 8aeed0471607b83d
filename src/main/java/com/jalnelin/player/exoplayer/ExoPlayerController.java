/*
 * Wraps an ExoPlayer instance for HLS playback behind a MediaPlayer-style API of start, pause,
 * seek, stop and completion, error and prepared callbacks, reporting positions in whole seconds.
 * Construction builds the player and track selector, a 500 ms delayed init then loads the stream
 * item with an optional SRT subtitle and attaches listeners, and a background thread parses a
 * seek-thumbnail SRT. Player state changes flow through handlePlayerState into the callbacks, a
 * live-buffering watchdog and progress reporting. Offline errors and stalled live streams release
 * the player and retry every 5 s while playback is requested. The released and playRequested flags
 * and the shared playerHandler queue decide whether a pending retry or init goes ahead.
 */
package com.jalnelin.player.exoplayer;

import app.device.Utils;
import app.device.PlayerLog;
import app.config.ServerConfig;
import app.tracking.ViewTracker;
import app.core.network.FireTvConnectionCheck;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.audio.DefaultAudioSink;
import com.google.android.exoplayer2.audio.ForwardingAudioSink;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;
import com.google.android.exoplayer2.metadata.id3.ApicFrame;
import com.google.android.exoplayer2.metadata.id3.CommentFrame;
import com.google.android.exoplayer2.metadata.id3.GeobFrame;
import com.google.android.exoplayer2.metadata.id3.Id3Frame;
import com.google.android.exoplayer2.metadata.id3.PrivFrame;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.google.android.exoplayer2.metadata.id3.UrlLinkFrame;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.jalnelin.player.admarker.AdMarker;
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.common.collect.Lists;
import com.jalnelin.player.R;
import com.jalnelin.player.socket.ChunkQueue;
import com.jalnelin.player.playback.PlaybackMedia;
import com.jalnelin.player.playback.dialog.TrackDialogs;
import com.jalnelin.player.playlist.Credentials;
import com.jalnelin.player.playlist.PlaylistLink;
import com.jalnelin.player.playlist.SubtitleTrack;
import com.jalnelin.player.controls.SubtitleListener;
import com.jalnelin.player.seekthumb.SeekThumbInfo;
import com.jalnelin.player.thumbnail.parser.SrtThumbParser;
import com.jalnelin.player.subtitle.ThumbnailTrack;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ExoPlayerController
{
    /**
     * Converts between ExoPlayer's millisecond positions and the whole seconds this class exposes,
     * in both directions.
     */
    private static final int MILLIS_PER_SECOND = 1000;

    private final String streamUrl;
    private final PlaybackMedia playerConfig;
    private final Context context;
    private final ViewTracker statsReporter;
    private final String userAgent;
    private final StyledPlayerView playerView;

    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnPreparedListener preparedListener;
    private SubtitleListener subtitleListener;
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private ChunkQueue playbackTracker;
    private Player.EventListener playerListener;
    private TextOutput textOutput;

    /**
     * Each Handler is built with the no-argument constructor, so it binds to the looper of the
     * constructing thread and all posted runnables run on that thread.
     */
    private final Handler liveBufferHandler = new Handler();
    private final Handler releaseHandler = new Handler();
    private final Handler playerHandler = new Handler();
    private final Handler reconnectHandler = new Handler();
    private final Handler idleHandler = new Handler();
    private final Handler seekHandler = new Handler();

    /**
     * Set by start2 and cleared by pause and stop; it is reapplied as playWhenReady on every init
     * and gates scheduleReconnect and the keep-screen-on flag.
     */
    private boolean playRequested = false;
    /**
     * True from release until populatePlayer loads a new media item; scheduleReconnect and
     * preparePlayer only act while it is true.
     */
    private boolean released = false;

    /**
     * Last choice from the bitrate dialog, in bits per second; 0 means no cap and is passed back
     * to the dialog as the current selection.
     */
    private int selectedBitrate = 0;
    private String subtitleLanguage;
    private String subtitleUrl;
    /**
     * Reset on every populatePlayer so the prepared listener fires once for each freshly loaded
     * stream, not on every later READY.
     */
    private boolean firstReady = true;

    private HlsMasterPlaylist masterPlaylist;
    private PlaylistLink thumbSource;
    private ThumbnailTrack thumbTrack;

    /**
     * Holds the last ExoPlayer state seen; the initial sentinel and the -9999 set by the live
     * watchdog match no STATE_ constant, so describeEventType reports them as invalid.
     */
    private int playbackState = -99999;
    private long lastBufferLogTime;
    /**
     * Once the live watchdog sets this, the shown code never clears it, and the position, duration
     * and isPlaying getters switch to fixed live values.
     */
    private boolean liveFallback = false;
    /**
     * While true, getCurrentPosition reports seekTarget instead of the player position so the UI
     * shows the requested time before the delayed seek runs.
     */
    private boolean seekPending = false;
    private int seekTarget;
    /**
     * Set once startStream has handed credentials to the tracker; nothing shown resets it, so the
     * tracker session starts at most once per controller.
     */
    private boolean streamStarted = false;

    /**
     * The context comes from the surface, not the player view; setupPlayer must run before
     * loadThumbnailsAsync since it creates the player the view is bound to.
     */
    public ExoPlayerController(SurfaceView surface, String streamUrl, PlaybackMedia config, StyledPlayerView view) {
        this.streamUrl = streamUrl;
        this.playerConfig = config;
        this.context = surface.getContext();
        this.playerView = view;
        statsReporter = new ViewTracker(context);
        userAgent = Util.getUserAgent(context, "EXAMPLE_LIVE_PLAYER_V2");
        liveFallback = false;
        setupPlayer();
        loadThumbnailsAsync();
    }

    /**
     * Only retries when the user still wants playback and the player was released; an unreleased
     * player means init already succeeded, so nothing is rescheduled.
     */
    private void scheduleReconnect(){
        if(!playRequested){
            PlayerLog.trace("EXO_PLAYER", "reconnectPlayer failed");
            return;
        }
        if(!released){
            PlayerLog.trace("EXO_PLAYER", "reconnectPlayer failed");
            return;
        }
        // Clearing first keeps at most one pending retry, so repeated errors don't stack parallel
        // reconnect loops.
        reconnectHandler.removeCallbacksAndMessages(null);
        reconnectHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                PlayerLog.trace("EXO_PLAYER", "reconnectPlayer trigger");
                // The check is repeated at run time because populatePlayer may have cleared
                // released during the 5 s wait; in that case the loop stops here.
                if(released) {
                    PlayerLog.trace("EXO_PLAYER", "reconnectPlayer ready");
                    preparePlayer();
                    // Re-arms the 5 s retry so it keeps firing until a successful init clears
                    // released or playRequested goes false.
                    scheduleReconnect();
                } else {
                    PlayerLog.trace("EXO_PLAYER", "reconnectPlayer trigger fails");
                }
            }
        }   ,5*1000);
    }

    /**
     * Sends progress only for protected configs; positions are in seconds and the state label
     * comes from describeEventType.
     */
    private void reportPlaybackState(){
        if(!isConfigReady()) {
            return;
        }
        if(statsReporter == null) {
            return;
        }
        statsReporter.trackProgress(getCurrentPosition(),getDuration(),describeEventType(playbackState));
        // After ENDED the tracker is reset so a replay starts a fresh report.
        if(playbackState == SimpleExoPlayer.STATE_ENDED) {
            statsReporter.reset();
        }
    }

    /**
     * Applies playRequested to the old player before releasing it, then nulls it so preparePlayer
     * knows to rebuild through setupPlayer.
     */
    private void releasePlayer() {
        PlayerLog.debug("EXO_PLAYER", "releasePlayer");
        if (player != null) {
            // The chunk queue is cleared here but replaced only in populatePlayer, so it stays
            // empty until the next init.
            if (playbackTracker != null) {
                playbackTracker.clear();
            }
            player.setPlayWhenReady(playRequested);
            player.release();
            player = null;
            released = true;
        }
        if(statsReporter != null) {
            statsReporter.reset();
        }
    }

    /**
     * Resolves subtitleUrl from subtitleLanguage, falling back to the device language when nothing
     * was chosen; "NONE" or a language with no matching track leaves subtitleUrl null, so
     * populatePlayer adds no subtitle.
     */
    private void resolveSubtitleLanguage() {
        subtitleUrl = null;
        if(subtitleLanguage == null){
            subtitleLanguage = Locale.getDefault().getLanguage();
        }
        if(playerConfig != null) {
            if (!"NONE".equals(subtitleLanguage)) {
                SubtitleTrack subtitleObj = playerConfig.findSubtitle(subtitleLanguage);
                if (subtitleObj == null) {
                    return;
                }
                PlayerLog.trace("EXO_PLAYER", "SUBTITLE File: " + subtitleObj.getFileUrl());
                PlayerLog.debug("subtitleObj", "subtitleObj.getCode: " + subtitleObj.getCode());
                PlayerLog.debug("subtitleObj", "subtitleObj.getLanguage: " + subtitleObj.getLanguage());
                PlayerLog.debug("subtitleObj", "Locale.ENGLISH.getLanguage: " + Locale.ENGLISH.getLanguage());
                PlayerLog.debug("subtitleObj", "Locale.getDefault.getISO3Language: " + Locale.getDefault().getISO3Language());
                PlayerLog.debug("subtitleObj", "Locale.getDefault.getLanguage: " + Locale.getDefault().getLanguage());
                subtitleUrl = subtitleObj.getFileUrl();
            }
        }
    }

    /**
     * With at least one subtitle track the user first picks between subtitles and quality;
     * otherwise the quality list opens directly.
     */
    private void showSelectionDialog() {
        boolean showSubtitles = playerConfig != null && playerConfig.getSubtitles() != null && playerConfig.getSubtitles().size() > 0;
        if(showSubtitles){
            TrackDialogs.showTrackOptions(context, new TrackDialogs.OptionListener() {
                @Override
                public void onSubtitleSelected() {
                    showSubtitleDialog();
                }
                @Override
                public void onQualitySelected() {
                    showBitrateDialog();
                }
            }, true, true);
        } else {
            showBitrateDialog();
        }
    }

    /**
     * Rebuilds the whole player stack; releasePlayer runs first so an existing instance is never
     * orphaned while a new one is created.
     */
    private void setupPlayer(){
        releasePlayer();
        PlayerLog.trace("EXO_PLAYER", "setupPlayer");

        // Connect and read timeouts are 8000 ms each, and the final true lets redirects switch
        // between http and https.
        DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(
                userAgent,
                8000,
                8000,
                true);

        DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(context, httpDataSourceFactory);

        // The custom renderers factory only wraps the default audio sink to log its format
        // decisions; every call is delegated, so playback behaviour matches the default sink.
        DefaultRenderersFactory factory = new DefaultRenderersFactory(context) {
            @Override
            protected AudioSink buildAudioSink(Context context, boolean enableFloatOutput, boolean enableAudioTrackPlaybackParams, boolean enableOffload)
            {
                PlayerLog.trace("EXO_PLAYER", "buildAudioSink: "
                        + " | enableFloatOutput: " + enableFloatOutput
                        + " | enableAudioTrackPlaybackParams: " + enableAudioTrackPlaybackParams
                        + " | enableOffload: " + enableOffload
                );
                // When offload is requested, the mode that requires gapless support is chosen;
                // otherwise offload is disabled.
                return new ForwardingAudioSink(
                        new DefaultAudioSink(
                                AudioCapabilities.getCapabilities(context),
                                new DefaultAudioSink.DefaultAudioProcessorChain(),
                                enableFloatOutput,
                                enableAudioTrackPlaybackParams,
                                enableOffload ? DefaultAudioSink.OFFLOAD_MODE_ENABLED_GAPLESS_REQUIRED : DefaultAudioSink.OFFLOAD_MODE_DISABLED
                        )
                )
                {
                    @Override
                    public void configure(Format inputFormat, int specifiedBufferSize, int[] outputChannels) throws ConfigurationException {
                        // The parent configure runs first so the logged format and channel map
                        // describe what was actually accepted; a ConfigurationException skips the
                        // logging.
                        super.configure(inputFormat, specifiedBufferSize, outputChannels);
                        PlayerLog.trace("EXO_PLAYER", "inputFormat: " + Format.toLogString(inputFormat));
                        PlayerLog.trace("EXO_PLAYER", "outputChannels: " + Arrays.toString(outputChannels));
                    }

                    @Override
                    public int getFormatSupport(Format format) {
                        PlayerLog.trace("EXO_PLAYER", "getFormatSupport: " + Format.toLogString(format));
                        if(format != null) {
                            PlayerLog.trace("EXO_PLAYER", "pcmEncoding: " + format.pcmEncoding);
                        }
                        // The support level returned is the wrapped sink's unchanged; the logging
                        // around it has no effect on track selection.
                        int supportMode = super.getFormatSupport(format);
                        PlayerLog.trace("EXO_PLAYER", "getFormatSupport: returns: " + supportMode);
                        return supportMode;
                    }
                };
            }
        }
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);

        trackSelector = new DefaultTrackSelector(context);

        // Tunneled playback is requested only on API 21 and later; the track selector still
        // decides per stream whether tunneling can be used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            trackSelector.setParameters(
                    trackSelector
                            .buildUponParameters()
                            .setTunnelingEnabled(true)
            );
        }

        player = new SimpleExoPlayer
                .Builder(context,factory)
                .setTrackSelector(trackSelector)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(mediaDataSourceFactory))
                .build();

        // The view must be bound to the new player each time setupPlayer runs, since a rebuilt
        // player replaces the old reference.
        playerView.setPlayer(player);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        // The stream is not loaded here; it is loaded 500 ms later through schedulePlayerInit and
        // populatePlayer.
        schedulePlayerInit();
    }

    /**
     * Parsing opens a network stream, so it runs on a separate thread; thumbSource and thumbTrack
     * are filled in when it finishes and stay null until then.
     */
    private void loadThumbnailsAsync() {
        new Thread(new Runnable(){
            @Override
            public void run() {
                parseThumbnailTrack();
            }
        }).start();
    }

    private void parseThumbnailTrack() {
        if(playerConfig == null) {
            return;
        }
        // thumbSource is stored before the SRT URL check, so a source without an alternate URL
        // still leaves thumbTrack null and findThumbCue returns nothing.
        thumbSource = playerConfig.getStreamInfo();
        if(thumbSource == null){
            return;
        }
        SrtThumbParser thumbParser = new SrtThumbParser();
        String srtUrl = thumbSource.getAltUrl();
        if(srtUrl == null){
            return;
        }
        // The alternate URL points at the SRT cue file and getUrl at the tile image; on an
        // IOException only the message is logged and thumbTrack remains null.
        try{
            thumbTrack = thumbParser.parse(new URL(srtUrl).openStream());
            thumbTrack.prepare();
            PlayerLog.trace("Seek Thumb srt file: " + srtUrl + " | thumb tile url: " + thumbSource.getUrl());
        } catch(IOException e){
            PlayerLog.trace(e.getMessage());
        }
    }

    private void prepareSubtitles() {
        resolveSubtitleLanguage();
    }

    /**
     * Needs the master playlist captured in onTimelineUpdate, so the dialog does nothing before
     * the first HLS timeline arrives.
     */
    private void showBitrateDialog() {
        if(masterPlaylist == null) return;
        TrackDialogs.showBitrateDialog(context, masterPlaylist.variants, selectedBitrate, new TrackDialogs.BitrateListener(){
            @Override
            public void onBitrateSelected(int bitrate){
                // The choice is stored even when negative, but negative values change no
                // parameters.
                selectedBitrate = bitrate;
                if(selectedBitrate >= 0) {
                    PlayerLog.trace("Selected Bitrate: " + selectedBitrate);
                    // A positive bitrate caps video selection, for example 1500000 keeps only
                    // variants up to 1.5 Mbps; 0 removes the cap, overrides and size limits so
                    // adaptive selection is unconstrained.
                    if(selectedBitrate > 0){
                        if(trackSelector == null) return;
                        trackSelector.setParameters(
                            trackSelector.buildUponParameters().setMaxVideoBitrate(selectedBitrate)
                        );

                    } else {
                        if(trackSelector == null) return;
                        trackSelector.setParameters(
                                trackSelector.buildUponParameters().clearSelectionOverrides().clearVideoSizeConstraints().setMaxVideoBitrate(Integer.MAX_VALUE)
                        );

                    }

                }
            }
        });
    }

    /**
     * A new language takes effect by rebuilding the media item through populatePlayer, which
     * reruns subtitle resolution; before the master playlist is known, the choice is only stored
     * for the next init.
     */
    private void showSubtitleDialog(){
        if(playerConfig != null){
            List<SubtitleTrack> subtitles = playerConfig.getSubtitles();
            TrackDialogs.showLanguageDialog(context, subtitles, subtitleLanguage, new TrackDialogs.LanguageListener(){
                @Override
                public void onLanguageSelected(String language) {
                    subtitleLanguage = language;
                    if(masterPlaylist != null) {
                        populatePlayer();
                    }
                }
            });
        }
    }

    /**
     * Fires the error listener once and then drops it, so later errors are not reported until
     * setOnErrorListener is called again; the MediaPlayer argument is null and both codes are 0.
     */
    private void notifyError() {
        if(errorListener != null) {
            errorListener.onError(null, 0, 0);
            errorListener = null;
        }
    }

    private void onPlayStarted(){
        /* NOT IMPLMENTED YET */
    }

    private void onPlaybackSettled(){
        /* NOT IMPLMENTED YET */
    }

    /**
     * Takes a position in microseconds and returns thumbnail info for the cue covering it, or null
     * when there is no tile URL, no parsed track or no cue.
     */
    private SeekThumbInfo findThumbCue(long position) {
        if(thumbSource == null) {
            return null;
        }
        if(thumbSource.getUrl() == null){
            return null;
        }
        SeekThumbInfo seekThumbObj = null;

        // position is in microseconds
        long streamTimeInSeconds=0;
        // Negative positions are treated as 0 seconds; for example 90,000,000 µs gives a timestamp
        // of 90.
        if(position > 0){
            streamTimeInSeconds = (position / 1000000);
        }
        if(thumbTrack != null){
            List<Cue> cues = thumbTrack.getCues(position);
            if(cues == null){
                return null;
            }
            // Each non-null cue overwrites the result, so with overlapping cues the last one in
            // the list is returned.
            for(Cue thumbCue: cues){
                if(thumbCue != null) {
                    PlayerLog.verboseLog("SRT SEEK THUMB: " + thumbCue.text);
                    String thumbRegion = String.valueOf(thumbCue.text).trim();
                    seekThumbObj = new SeekThumbInfo();
                    // The cue text is expected to carry the tile region that SeekThumbInfo parses
                    // into coordinates.
                    seekThumbObj.parseCoords(thumbRegion);
                    seekThumbObj.setUrl(thumbSource.getUrl());
                    seekThumbObj.setTimestamp(streamTimeInSeconds);
                }
            }
        }
        return seekThumbObj;
    }

    /**
     * Maps a subtitle code to its display name by case-insensitive match against the config's
     * subtitle tracks; an unknown code or a missing config returns the input unchanged.
     */
    private String resolveLanguageName(String language) {
        if(language == null){
            return language;
        }
        if(playerConfig != null){
            List<SubtitleTrack> subtitles = playerConfig.getSubtitles();
            if(subtitles != null){
                for(SubtitleTrack subtitleObj:subtitles){
                    if(language.equalsIgnoreCase(subtitleObj.getCode())){
                        return subtitleObj.getLanguage();
                    }
                }
            }
        }
        return language;
    }

    /**
     * Called on both BUFFERING and READY so the tracker session starts at the first of them;
     * startStream itself returns early until config and credentials are complete.
     */
    private void startWhenReady() {
        if(!streamStarted) {
            startStream();
        }
    }

    /**
     * Only HLS manifests are processed; other manifest types and a null player leave
     * masterPlaylist unchanged.
     */
    private void onTimelineUpdate(Timeline timeline, int reason) {
        if(player == null) {
            return;
        }
        Object newManifest = player.getCurrentManifest();
        if(newManifest == null){
            return;
        }
        if(!(newManifest instanceof HlsManifest)){
            return;
        }
        HlsManifest hlsManifest = (HlsManifest)newManifest;
        // The media sequence is pushed on every timeline change, including live playlist
        // refreshes, before the master playlist checks so it updates even without one.
        AdMarker.setCurrentMediaSequence((int) hlsManifest.mediaPlaylist.mediaSequence);
        if(hlsManifest.masterPlaylist == null){
            return;
        }
        HlsMasterPlaylist mPlaylist = hlsManifest.masterPlaylist;
        if(mPlaylist.variants == null){
            return;
        }
        // Stored for showBitrateDialog, which lists these variants.
        masterPlaylist = mPlaylist;
        for(HlsMasterPlaylist.Variant variant : mPlaylist.variants){
            String msg = "Variant";
            if(variant.format != null){
                msg = msg + " | bitrate: " + variant.format.bitrate
                        + " \t| wxh: "
                        + variant.format.width + "x"
                        + variant.format.height;
            }
            PlayerLog.trace(msg);
        }

    }

    /**
     * The specific ID3 frame types are tested before the generic Id3Frame branch because each of
     * them is also an Id3Frame; moving that branch up would log only their ids. Entries of other
     * types are skipped.
     */
    private void logMetadata(Metadata metadata, String prefix) {
        for (int i = 0; i < metadata.length(); i++) {
            Metadata.Entry entry = metadata.get(i);
            if (entry instanceof TextInformationFrame) {
                TextInformationFrame textInformationFrame = (TextInformationFrame) entry;
                PlayerLog.trace("EXO_PLAYER", prefix + String.format("%s: value=%s", textInformationFrame.id, textInformationFrame.value));
            } else if (entry instanceof UrlLinkFrame) {
                UrlLinkFrame urlLinkFrame = (UrlLinkFrame) entry;
                PlayerLog.trace("EXO_PLAYER", prefix + String.format("%s: url=%s", urlLinkFrame.id, urlLinkFrame.url));
            } else if (entry instanceof PrivFrame) {
                PrivFrame privFrame = (PrivFrame) entry;
                PlayerLog.trace("EXO_PLAYER", prefix + String.format("%s: owner=%s", privFrame.id, privFrame.owner));
            } else if (entry instanceof GeobFrame) {
                GeobFrame geobFrame = (GeobFrame) entry;
                PlayerLog.trace("EXO_PLAYER", prefix + String.format("%s: mimeType=%s, filename=%s, description=%s",
                        geobFrame.id, geobFrame.mimeType, geobFrame.filename, geobFrame.description));
            } else if (entry instanceof ApicFrame) {
                ApicFrame apicFrame = (ApicFrame) entry;
                PlayerLog.trace("EXO_PLAYER", prefix + String.format("%s: mimeType=%s, description=%s",
                        apicFrame.id, apicFrame.mimeType, apicFrame.description));
            } else if (entry instanceof CommentFrame) {
                CommentFrame commentFrame = (CommentFrame) entry;
                PlayerLog.trace("EXO_PLAYER", prefix + String.format("%s: language=%s, description=%s", commentFrame.id,
                        commentFrame.language, commentFrame.description));
            } else if (entry instanceof Id3Frame) {
                Id3Frame id3Frame = (Id3Frame) entry;
                PlayerLog.trace("EXO_PLAYER", prefix + String.format("%s", id3Frame.id));
            } else if (entry instanceof EventMessage) {
                EventMessage eventMessage = (EventMessage) entry;
                PlayerLog.trace("EXO_PLAYER", prefix + String.format("EMSG: scheme=%s, id=%d, value=%s",
                        eventMessage.schemeIdUri, eventMessage.id, eventMessage.value));
            }
        }
    }

    /**
     * Records the state first so reportPlaybackState, the live watchdog and getCurrentPosition all
     * see the new value.
     */
    private void handlePlayerState(boolean playWhenReady, int state) {
        String status = "onPlayerStateChanged: " + playWhenReady + "," + state + "=";
        String stateStr=null;
        playbackState = state;
        switch (state) {
            case SimpleExoPlayer.STATE_IDLE:
                stateStr = status + "IDLE";
                break;
            case SimpleExoPlayer.STATE_BUFFERING:
                stateStr = status + "BUFFERING";
                // Every BUFFERING entry restarts the live watchdog's 20 s countdown.
                checkLiveBuffering();
                startWhenReady();
                break;
            case SimpleExoPlayer.STATE_READY:
                stateStr = status + "READY";
                // The prepared callback gets a null MediaPlayer and fires only on the first READY
                // after each populatePlayer.
                if(firstReady) {
                    firstReady = false;
                    if(preparedListener != null) {
                        preparedListener.onPrepared(null);
                    }
                }
                startWhenReady();
                break;
            case SimpleExoPlayer.STATE_ENDED:
                stateStr = status + "ENDED";
                // The completion listener is kept after firing, unlike the error listener, so it
                // fires again on each ENDED.
                if(completionListener != null) {
                    completionListener.onCompletion(null);
                }
                break;
            default:
                stateStr = status + "UNKNOWN";
        }
        PlayerLog.trace("EXO_PLAYER", stateStr);
        // Logging and reporting run after the switch so they reflect callbacks that may have
        // changed state, such as startStream.
        logBufferStats();
        reportPlaybackState();
    }

    /**
     * IDLE and any sentinel value fall to the default branch and are reported as "Invalid Event
     * type".
     */
    private String describeEventType(int eventType) {
        switch(eventType){
            case Player.STATE_BUFFERING:
                return "STATE_BUFFERING";
            case Player.STATE_READY:
                return "STATE_READY";
            case Player.STATE_ENDED:
                return "STATE_ENDED";
            default:
                return "Invalid Event type";
        }
    }

    /**
     * A group with fewer than two tracks has nothing to switch between, so adaptive support is
     * shown as N/A regardless of mode.
     */
    private static String describeAdaptiveSupport(int limit, int mode) {
        if (limit < 2) {
            return "N/A";
        }
        switch (mode) {
            case RendererCapabilities.ADAPTIVE_NOT_SUPPORTED:
                return "NO";
            case RendererCapabilities.ADAPTIVE_NOT_SEAMLESS:
                return "YES_NOT_SEAMLESS";
            case RendererCapabilities.ADAPTIVE_SEAMLESS:
                return "YES";
            default:
                return "?";
        }
    }

    /**
     * A track is marked selected only when the selection belongs to the same TrackGroup instance
     * and includes that track index.
     */
    private static String describeTrackSelection(
            TrackSelection trackSelection, TrackGroup group, int trackIndex) {
        boolean matches = false;
        if (trackSelection != null) {
            if( (trackSelection.getTrackGroup() == group)
                    && (trackSelection.indexOf(trackIndex) != -1)
            ) {
                matches = true;
            }
        }
        return formatCheckbox(matches);
    }

    private static String formatCheckbox(boolean matches) {
        return matches ? "[X]" : "[ ]";
    }

    /**
     * Shares playerHandler with the init path, so clearing it here also drops any pending 500 ms
     * or 1000 ms init post; the connection check runs 1 s later.
     */
    private void checkFireTvConnection() {
        playerHandler.removeCallbacksAndMessages(null);
        playerHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                checkConnectionAndRetry();
            }
        },1000);
    }

    /**
     * Receives milliseconds from seekTo and multiplies by 1000 so time is in microseconds, the
     * unit findThumbCue expects; for seekTo(90) that is 90,000,000.
     */
    private void updateSeekThumbnail(long time) {
        time = (time * 1000);
        if(thumbSource == null) {
            return;
        }
        if(thumbSource.getUrl() == null){
            return;
        }
        long intervalInMillis = 30;
        if(context != null) {
            Resources rObj = context.getResources();
            // The preview interval comes from a resource and is raised to at least 15 seconds, for
            // example 10 becomes 15 and 30 stays 30.
            intervalInMillis = Math.max(15,rObj.getInteger(R.integer.vtn_player_seek_preview_interval_int));
        }
        // seconds to microseconds
        intervalInMillis = (intervalInMillis * 1000);
        intervalInMillis = (intervalInMillis * 1000);
        if(thumbTrack != null){
            SeekThumbInfo seekThumbObj = findThumbCue(time);
            if(seekThumbObj != null) {
                // With time 90,000,000 and a 30 s interval, prev is 60,000,000 and next
                // 120,000,000; prev is clamped at 0 so early seeks don't look up negative times.
                long prev = Math.max(0,(time - intervalInMillis));
                long next = (time + intervalInMillis);
                SeekThumbInfo prevObj = findThumbCue(prev);
				SeekThumbInfo nextObj = findThumbCue(next);
				seekThumbObj.setPrevious(prevObj);
				seekThumbObj.setNext(nextObj);
				// Only emitted when the centre cue exists; the previous and next neighbours may be
				// null.
				if(subtitleListener != null) {
					subtitleListener.onControlEvent(seekThumbObj);
				}
            }
        }
    }

    private static String describeTrackSupport(int support) {
        switch (support) {
            case RendererCapabilities.FORMAT_HANDLED:
                return "YES";
            case RendererCapabilities.FORMAT_UNSUPPORTED_DRM:
                return "NO_UNSUPPORTED_DRM";
            case RendererCapabilities.FORMAT_UNSUPPORTED_SUBTYPE:
                return "NO_UNSUPPORTED_TYPE";
            case RendererCapabilities.FORMAT_EXCEEDS_CAPABILITIES:
                return "NO_EXCEEDS_CAPABILITIES";
            case RendererCapabilities.FORMAT_UNSUPPORTED_TYPE:
                return "NO";
            default:
                return "?";
        }
    }

    /**
     * On Fire TV devices a reachability check against the configured ping URL decides whether an
     * error is due to lost internet and should be retried, or is real and reported.
     */
    private void checkConnectionAndRetry() {
        PlayerLog.trace("Checking For Internet Connection On Fire TV to process Player Error State");
        new FireTvConnectionCheck(context){
            /* SECTION ENABLED FOR AMAZON FIRE DEVICE ONLY */
            @Override
            protected void onUnreachable() {
                PlayerLog.trace("EXO_PLAYER", "INVALID onError: Internet not available on Amazon Fire Device. Reconnecting player");
                // scheduleReconnect only proceeds if playback is still requested and the player
                // remains released.
                scheduleReconnect();
            }

            @Override
            protected void onReachable(String obj) {
                PlayerLog.trace("EXO_PLAYER", "VALID onError STATE in Amazon Fire Device");
                notifyError();
            }
        }.check(ServerConfig.getPingTxtUrl(context));
    }

    /**
     * A live stream still BUFFERING 20 s after the last BUFFERING entry is torn down and
     * reconnected; VOD configs skip the watchdog.
     */
    private void checkLiveBuffering(){
        if(playerConfig == null) {
            return;
        }
        if(!playerConfig.isLive()) {
            return;
        }
        PlayerLog.trace("EXO_PLAYER", "checkForLiveStreamBuffering");
        liveBufferHandler.removeCallbacksAndMessages(null);
        liveBufferHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                // Checks the latest state at fire time, so reaching READY or any other state
                // within 20 s cancels the recovery.
                if(playbackState == SimpleExoPlayer.STATE_BUFFERING) {
					liveFallback = true; // Set live flag to true
                    // The sentinel replaces BUFFERING so progress reports and getCurrentPosition
                    // no longer treat the player as buffering after release.
                    playbackState = -9999;
                    releasePlayer();
                    // Set explicitly because releasePlayer only sets it when a player exists, and
                    // scheduleReconnect needs it true.
                    released = true;
                    scheduleReconnect();
                }
            }
        },20*1000);
    }

    /**
     * Starts the tracker session only for protected configs with non-blank aid, token and video
     * id; any missing piece returns without setting streamStarted, so the next BUFFERING or READY
     * tries again.
     */
    private void startStream() {
        if(playerConfig == null) {
            return;
        }
        if(!playerConfig.isProtected()) {
            return;
        }
        Credentials credentialsObj = playerConfig.getMediaMeta();
        if(credentialsObj == null) {
            return;
        }
        PlayerLog.trace("EXO_PLAYER", "ALL RITE STREAM: " + credentialsObj.toString());
        String aid = credentialsObj.getAid();
        String token = credentialsObj.getToken();
        String videoid = credentialsObj.getVideoId();
        if(!isConfigReady()){
            return;
        }
        if(Utils.isBlankValue(aid)){
            return;
        }
        if(Utils.isBlankValue(token)){
            return;
        }
        if(Utils.isBlankValue(videoid)){
            return;
        }
        streamStarted = true;
        statsReporter.setCredentials(aid,token);
        statsReporter.fetchVideoData(videoid);
        statsReporter.sendActivity();
        reportPlaybackState();
    }

    /**
     * Takes seconds and seeks only when the target lies in [0, duration); for example 75 seconds
     * with a 120 s duration seeks to 75000 ms, while 0 is rejected when the duration is 0.
     */
    private void seekLive(int requestedSeekTime) {
        PlayerLog.trace("EXO_PLAYER", "LIVE SEEK req: " + requestedSeekTime);
        if(getDuration() > requestedSeekTime) {
            if(requestedSeekTime >= 0) {
                if(player != null){
                    PlayerLog.trace("EXO_PLAYER", "LIVE SEEK: " + requestedSeekTime);
                    player.seekTo(requestedSeekTime * MILLIS_PER_SECOND);
                }
            }
        }
    }

    /**
     * A new listener instance is built on every populatePlayer; the old one is removed there first
     * so events are not handled twice.
     */
    private Player.EventListener createPlayerListener() {
        return new Player.EventListener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                PlayerLog.trace("EXO_PLAYER", "onIsPlayingChanged: " + isPlaying);
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {}

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

            @Override
            public void onLoadingChanged(boolean isLoading) {
                PlayerLog.verboseLog("EXO_PLAYER", "onLoadingChanged: " + isLoading);
            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {}

            @Override
            public void onPositionDiscontinuity(int reason) {}

            // The three-argument overload is left empty; timeline handling goes through the
            // two-argument version.
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                onTimelineUpdate(timeline, reason);
            }

            @Override
            public void onTracksChanged(TrackGroupArray ignored, TrackSelectionArray trackSelections) {
                // Mirrors the standard track-logging layout, renderer then group then track; any
                // NullPointerException while reading track info is swallowed so logging cannot
                // interrupt playback events.
                try {
                    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                    if (mappedTrackInfo == null) {
                        PlayerLog.trace("EXO_PLAYER", "Tracks []");
                        return;
                    }
                    PlayerLog.trace("EXO_PLAYER", "Tracks [");
                    // Log tracks associated to renderers.
                    for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
                        TrackGroupArray rendererTrackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
                        // Selections are indexed by renderer, so the same index selects this
                        // renderer's chosen tracks.
                        TrackSelection trackSelection = trackSelections.get(rendererIndex);
                        if (rendererTrackGroups.length > 0) {
                            PlayerLog.trace("EXO_PLAYER", "  Renderer:" + rendererIndex + " [");
                            for (int groupIndex = 0; groupIndex < rendererTrackGroups.length; groupIndex++) {
                                TrackGroup trackGroup = rendererTrackGroups.get(groupIndex);
                                String adaptiveSupport =
                                        describeAdaptiveSupport(
                                                trackGroup.length,
                                                mappedTrackInfo.getAdaptiveSupport(
                                                        rendererIndex, groupIndex, /* includeCapabilitiesExceededTracks= */ false));

                                PlayerLog.trace("EXO_PLAYER", "    Group:" + groupIndex + ", adaptive_supported=" + adaptiveSupport + " [");
                                for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                                    String status = describeTrackSelection(trackSelection, trackGroup, trackIndex);
                                    String formatSupport =
                                            describeTrackSupport(
                                                    mappedTrackInfo.getTrackSupport(rendererIndex, groupIndex, trackIndex));

                                    PlayerLog.trace("EXO_PLAYER", "      " + status + " Track:" + trackIndex + ", " +
                                                    Format.toLogString(trackGroup.getFormat(trackIndex)) + ", supported=" + formatSupport);
                                }
                                PlayerLog.trace("EXO_PLAYER", "    ]");
                            }
                            // Log metadata for at most one of the tracks selected for the renderer.
                            if (trackSelection != null) {
                                for (int selectionIndex = 0; selectionIndex < trackSelection.length(); selectionIndex++) {
                                    Metadata metadata = trackSelection.getFormat(selectionIndex).metadata;
                                    if (metadata != null) {
                                        PlayerLog.trace("EXO_PLAYER", "    Metadata [");
                                        logMetadata(metadata, /* prefix= */ "      ");
                                        PlayerLog.trace("EXO_PLAYER", "    ]");
                                        break;
                                    }
                                }
                            }
                            PlayerLog.trace("EXO_PLAYER", "  ]");
                        }
                    }
                    // Log tracks not associated with a renderer.
                    TrackGroupArray unassociatedTrackGroups = mappedTrackInfo.getUnmappedTrackGroups();
                    if (unassociatedTrackGroups.length > 0) {
                        PlayerLog.trace("EXO_PLAYER", "  Renderer:None [");
                        for (int groupIndex = 0; groupIndex < unassociatedTrackGroups.length; groupIndex++) {
                            PlayerLog.trace("EXO_PLAYER", "    Group:" + groupIndex + " [");
                            TrackGroup trackGroup = unassociatedTrackGroups.get(groupIndex);
                            for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                                // Tracks not mapped to any renderer cannot be selected or played,
                                // so they are always logged as unselected and unsupported.
                                String status = formatCheckbox(false);
                                String formatSupport = describeTrackSupport(RendererCapabilities.FORMAT_UNSUPPORTED_TYPE);

                                PlayerLog.trace("EXO_PLAYER", "      " + status + " Track:" + trackIndex + ", " +
                                                Format.toLogString(trackGroup.getFormat(trackIndex)) + ", supported=" + formatSupport);
                            }
                            PlayerLog.trace("EXO_PLAYER", "    ]");
                        }
                        PlayerLog.trace("EXO_PLAYER", "  ]");
                    }
                    PlayerLog.trace("EXO_PLAYER", "]");
                } catch(NullPointerException pe){}
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                PlayerLog.trace("EXO_PLAYER", "onPlayerError: " + error.getLocalizedMessage());
                // All player errors take the same path: release first, then decide between
                // reporting and reconnecting.
                handlePlayerError();
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                handlePlayerState(playWhenReady,playbackState);
            }

            @Override
            public void onSeekProcessed() {
                PlayerLog.trace("EXO_PLAYER", "onSeekProcessed");

            }
        };
    }

    /**
     * Clears the subtitle text with an empty string before sending the new cues, so an empty cue
     * list removes the previous line; with several cues the listener receives each in turn and the
     * last one stays.
     */
    private TextOutput createTextOutput() {
        return new TextOutput() {
            @Override
            public void onCues(List<com.google.android.exoplayer2.text.Cue> cues) {
                if(subtitleListener != null){
                    subtitleListener.onSubtitleText("");
                }
                if(cues != null){
                    for(com.google.android.exoplayer2.text.Cue subCue: cues){
                        if(subCue != null) {
                            PlayerLog.verboseLog("EXO_PLAYER", "SUBTITLE: " + subCue.text);
                            if(subtitleListener != null){
                                subtitleListener.onSubtitleText(String.valueOf(subCue.text));
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Delays the stream load by 500 ms; the runnable clears playerHandler before init, dropping
     * other pending posts such as the 1000 ms one from preparePlayer so the stream loads only
     * once.
     */
    private void schedulePlayerInit() {
        PlayerLog.trace("EXO_PLAYER", "initPlayer");
        playerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playerHandler.removeCallbacksAndMessages(null);
                initPlayerInSafeMode();
            }
        },500);
    }

    private void initPlayerInSafeMode() {
        PlayerLog.trace("EXO_PLAYER", "initPlayerInSafeMode");
        populatePlayer();
    }

    /**
     * Progress reporting and startStream require the config to exist and be protected; a null
     * config counts as not ready.
     */
    private boolean isConfigReady() {
        if(playerConfig != null){
            return playerConfig.isProtected();
        }
        return false;
    }

    /**
     * Throttles buffer logging to about once per second by storing the next allowed time; values
     * are in seconds and a negative duration is clamped to 0.
     */
    private void logBufferStats() {
        if(player == null || player == null) {
            return;
        }
        if(lastBufferLogTime < System.currentTimeMillis()){
            lastBufferLogTime = (System.currentTimeMillis() + 1000);
            PlayerLog.verboseLog("BUFFER: "
                    + "d: " + (Math.max(0,player.getDuration()) / MILLIS_PER_SECOND)
                    + ", "
                    + "c: " + (player.getCurrentPosition() / MILLIS_PER_SECOND)
                    + ", "
                    + "b: " + (player.getBufferedPosition() / MILLIS_PER_SECOND)
            );
        }
    }

    /**
     * released is set before releasePlayer so it is true even when no player exists.
     */
    private void handlePlayerError(){
        released = true;
        releasePlayer();
        // With network present, a non-Fire TV error is treated as real and reported once; without
        // network the player keeps retrying instead of reporting.
        if(Utils.isNetworkAvailable(context)){
            boolean isFireTv = context.getResources().getBoolean(R.bool.vtn_hardware_fire_tv_device);
            if(isFireTv) {
                checkFireTvConnection();
            } else {
                PlayerLog.trace("EXO_PLAYER", "VALID onError STATE");
                notifyError();
            }
        } else {
            PlayerLog.trace("EXO_PLAYER", "INVALID onError: Internet not available. Reconnecting player");
            scheduleReconnect();
        }
    }

    /**
     * The keep-screen-on flag follows playRequested, but only when the context is an Activity with
     * a window.
     */
    private void updateKeepScreenOn() {
        if(playRequested) {
            if(context != null){
                if(context instanceof Activity){
                    try {
                        Activity activity = (Activity) context;
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }catch(NullPointerException pe){}
                }
            }
        } else {
            if(context != null){
                if(context instanceof Activity){
                    try {
                        Activity activity = (Activity) context;
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }catch(NullPointerException pe){}
                }
            }
        }
    }

    /**
     * Loads the HLS stream into the current player and re-wires listeners; it also runs after a
     * subtitle change, resetting per-stream state such as the chunk queue, firstReady and the
     * listener set.
     */
    private void populatePlayer(){
        if(player == null){
            return;
        }
        PlayerLog.debug("EXO_PLAYER", "populatePlayer");
        playbackTracker = new ChunkQueue();
        prepareSubtitles();
        List<MediaItem.Subtitle> subtitleObjs = new ArrayList<>();
        if(subtitleUrl != null) {
            PlayerLog.trace("EXO_PLAYER", "Exoplayer2: Subtitle: " + subtitleLanguage + " , " + subtitleUrl);
            subtitleObjs = Lists.newArrayList(
                new MediaItem
                    .Subtitle(
                        Uri.parse(subtitleUrl),
                        MimeTypes.APPLICATION_SUBRIP,
                        subtitleLanguage,
                        C.SELECTION_FLAG_FORCED,
                        C.ROLE_FLAG_SUBTITLE,
                        resolveLanguageName(subtitleLanguage)
                    )
            );
            if(trackSelector != null && subtitleLanguage != null) {
                trackSelector.setParameters(
                        trackSelector.buildUponParameters().setPreferredTextLanguage(subtitleLanguage)
                );
            }
        }
        MediaItem.Builder mediaItem = new MediaItem.Builder()
                .setUri(streamUrl)
                .setMimeType(MimeTypes.APPLICATION_M3U8);
        if(subtitleObjs.size() > 0) {
            mediaItem.setSubtitles(subtitleObjs);
        }
        player.setMediaItem(mediaItem.build());

        // The view's own subtitle rendering is hidden because cues are delivered to
        // subtitleListener through the text output instead.
        if((playerView != null) && (playerView.getSubtitleView() != null)) {
            playerView.getSubtitleView().setVisibility(View.GONE);
        }

        // Clearing released here is what ends a running reconnect loop and stops preparePlayer
        // from scheduling another init.
        released = false;
        onPlaybackSettled();
        onPlayStarted();
        player.setPlayWhenReady(playRequested);
        firstReady = true;
        // Removing the old listener and text output before adding new ones keeps each event from
        // being handled more than once after repeated inits.
        if(playerListener != null) {
            player.removeListener(playerListener);
        }
        if(textOutput != null) {
            player.removeTextOutput(textOutput);
        }
        playerListener = createPlayerListener();
        textOutput = createTextOutput();
        player.addListener(playerListener);
        player.addTextOutput(textOutput);
        player.prepare();

        PlayerLog.debug("EXO_PLAYER", "playWhenReady: " + playRequested);
    }

    /**
     * After a stop the player is null and is rebuilt; if it is still marked released, a second
     * init is posted 1 s later, though the 500 ms init from setupPlayer clears playerHandler first
     * and drops it.
     */
    private void preparePlayer() {
        PlayerLog.trace("EXO_PLAYER", "preparePlayer");
        if(player == null){
            setupPlayer();
        }
        if(released) {
            playerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playerHandler.removeCallbacksAndMessages(null);
                    schedulePlayerInit();
                }
            },1000);
        }
    }

    public void showSettings() {
        showSelectionDialog();
    }

    /**
     * preparePlayer runs before setPlayWhenReady so a stopped controller gets a fresh player; a
     * player that is still loading picks up playRequested when populatePlayer runs.
     */
    public void start2() {
        PlayerLog.debug("EXO_PLAYER", "start");
        playRequested = true;
        preparePlayer();
        if(player != null){
            player.setPlayWhenReady(playRequested);
            onPlaybackSettled();
            if(getCurrentPosition() > 0) {
                onPlayStarted();
            }
        }
        updateKeepScreenOn();
    }

    /**
     * Unlike pause, this releases the player, so a later start2 rebuilds it and reloads the
     * stream.
     */
    public void stop() {
        PlayerLog.debug("EXO_PLAYER", "stop");
        playRequested = false;
        releasePlayer();
        // Pending reconnects are cancelled after release because scheduleReconnect now also sees
        // playRequested false and would not re-arm.
        reconnectHandler.removeCallbacksAndMessages(null);
        if(streamStarted){
            if(statsReporter != null) {
                statsReporter.reset();
            }
        }
        updateKeepScreenOn();
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void setSubtitleListener(SubtitleListener listener) {
        subtitleListener = listener;
    }

    public void setPlayInBackground(boolean playInBackground) {
        PlayerLog.trace("EXO_PLAYER", "playInBg: " + playInBackground);
    }

    /**
     * Debounces seeks by 500 ms: each call posts a runnable, and the first to run clears the rest
     * and seeks to the latest target, so seekTo(60) then seekTo(75) within 500 ms seeks once to
     * 75.
     */
    public void seekTo(int seconds) {
        this.seekTarget = seconds;
        this.seekPending = true;
        seekHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                seekHandler.removeCallbacksAndMessages(null);
                // seekPending is cleared before seekLive because getDuration calls
                // getCurrentPosition, which would otherwise report seekTarget and could enlarge
                // the duration used in the range check.
                seekPending = false;
                seekLive(seekTarget);
            }
        },500);
        // The thumbnail preview is updated immediately, without waiting for the debounce.
        int pos = seconds * MILLIS_PER_SECOND;
        updateSeekThumbnail(pos);
    }

    /**
     * stop releases the player and clears the reconnect handler; the remaining handlers are
     * cleared so no delayed init, watchdog or seek runs after teardown.
     */
    public void destroy() {
        stop();

        liveBufferHandler.removeCallbacksAndMessages(null);
        releaseHandler.removeCallbacksAndMessages(null);
        playerHandler.removeCallbacksAndMessages(null);
        reconnectHandler.removeCallbacksAndMessages(null);
        idleHandler.removeCallbacksAndMessages(null);
        seekHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns whole seconds, at least the current position, so the buffered value is never shown
     * behind playback.
     */
    public int getBufferedSeconds() {
        int bufferedSeconds = 0;
        if(player != null){
            bufferedSeconds = (int)Math.max(getCurrentPosition(),(player.getBufferedPosition() / MILLIS_PER_SECOND));
        }
        return bufferedSeconds;
    }

    /**
     * Each call also triggers throttled buffer logging; the player's millisecond position is
     * truncated to whole seconds.
     */
    public int getCurrentPosition() {
        logBufferStats();
        int pos = 0;
        if(player != null){
            pos = (int)(player.getCurrentPosition()/ MILLIS_PER_SECOND);
        }
        // After the live watchdog fired and the player has no position, 1 is returned so live UIs
        // show progress; getDuration returns 2 in the same case to stay ahead of it.
        if(pos <= 0) {
			if(liveFallback) {
				if(playerConfig != null){
					if(playerConfig.isLive()) {
						return 1;	
					}
				}
			}
		}		
        if(seekPending) {
            return seekTarget;
        }
        // During READY playback a negative position is reported as its magnitude; other states
        // clamp negative values to 0.
        if(playbackState == SimpleExoPlayer.STATE_READY && isPlaying()){
            return player != null ? Math.max(0,Math.abs(pos)) : 0;
        }
        return Math.max(0, pos);
    }

    /**
     * The duration is never shorter than the current position, which for live streams or a pending
     * seek keeps position/duration from exceeding 100%; for example a 0 duration with position 45
     * returns 45.
     */
    public int getDuration() {
        int currentPosition = getCurrentPosition();
        int durationInSeconds = 0;
        if(player != null){
            // Unknown ExoPlayer durations are negative and are clamped to 0 before dividing into
            // seconds.
            durationInSeconds = (int)(Math.max(0,player.getDuration())/ MILLIS_PER_SECOND);
        }
        if(durationInSeconds <= 0) {
			if(liveFallback) {
				if(playerConfig != null){
					if(playerConfig.isLive()) {
						return 2;	
					}
				}
			}
		}
        return Math.max(durationInSeconds, currentPosition);
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    /**
     * In live fallback the answer follows playRequested, because the player may be released and
     * reconnecting; otherwise it requires both playWhenReady and actual playback.
     */
    public boolean isPlaying() {
        if(liveFallback) {
            if(playerConfig != null){
                if(playerConfig.isLive()) {
                    return this.playRequested;   
                }
            }
        }
        return player != null && player.getPlayWhenReady() && player.isPlaying();
    }

    /**
     * Keeps the player and its buffer, unlike stop, but cancels pending reconnects so a paused
     * controller doesn't reload the stream.
     */
    public void pause() {
        PlayerLog.debug("EXO_PLAYER", "pause");
        playRequested = false;
        if(player != null){
            player.setPlayWhenReady(false);
        }
        reconnectHandler.removeCallbacksAndMessages(null);
        updateKeepScreenOn();
        if(getCurrentPosition() > 0) {
            onPlayStarted();
        }
    }
}
