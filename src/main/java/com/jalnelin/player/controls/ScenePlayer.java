package com.jalnelin.player.controls;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.ad.VtnAdListener;
import com.jalnelin.player.R;
import com.jalnelin.player.VtnPlayerListener;
import com.jalnelin.player.VtnVideoInfo;
import com.jalnelin.player.controls.PlaybackItem.ItemType;
import com.jalnelin.player.seekthumb.SeekThumbInfo;
import com.jalnelin.player.playback.PlaybackMedia;
import com.jalnelin.player.playback.Renderer;
import com.jalnelin.player.playlist.Playlist;
import com.jalnelin.utils.VtnFullscreenListener;
import com.jalnelin.utils.VtnUiController;

import app.device.Utils;
import app.device.PlayerError;
import app.device.VastErrorCode;
import app.device.PlayerLog;

import java.util.ArrayList;
import java.util.List;

public abstract class ScenePlayer implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        SubtitleListener,
        AudioManager.OnAudioFocusChangeListener {

    /**
     * Uses the runtime subclass name, so logs name the concrete player.
     */
    private final String logTag = getClass().getSimpleName();

    // UI thread updates and auto-hide trigger
    private Handler uiHandler = new Handler();
    private Handler hideHandler = new Handler();

    protected Context context;
    protected Playlist videoSource;
    protected Renderer mediaPlayer;
    protected PlayerControls uiLayer;
    protected VtnPlayerListener playerListener;
    private VtnFullscreenListener fullscreenListener;
    private VtnUiController uiController;
    protected VtnAdListener adListener;

    List<PlaybackItem> scenes = new ArrayList<>();

    private int lastPosition = 0;
    private long keepUiUntilMs;
    private boolean startRequested = false;
    private boolean userPlayRequested = false;
    private boolean playWhenReady = false;
    protected boolean replayPending = false;
    private boolean overlayEnabled = true;

    public ScenePlayer(Context context,
                       Playlist videoPlaylist,
                       Renderer player,
                       PlayerControls controls,
                       VtnPlayerListener playerListener,
                       VtnFullscreenListener fullscreenListener,
                       VtnUiController uiController,
                       VtnAdListener adListener) {
        initialize(context, videoPlaylist, player, controls,
                playerListener, fullscreenListener, uiController, adListener);
    }

    private void saveContentPosition() {
        if (scenes == null) return;
        PlaybackItem current = scenes.get(0);
        if (current == null || current.type != ItemType.CONTENT) return;
        if (!current.canPlay(mediaPlayer)) return;
        if (mediaPlayer.getCurrentPosition() < 0 || mediaPlayer.getDuration() <= 0 || mediaPlayer.getCurrentPosition() >= mediaPlayer.getDuration())
            return;
        // The resume point is clamped to at least 10 before the end. For example, duration 60000
        // and position 59995 store 59990, so a resume does not land at the very end.
        int safePosition = Math.max(0, Math.min(mediaPlayer.getDuration() - 10, mediaPlayer.getCurrentPosition()));
        // The resume point only moves forward, and only while playing. Seeks set it directly
        // elsewhere.
        if (safePosition > current.resumePosition && mediaPlayer.isPlaying()) {
            current.resumePosition = safePosition;
        }
    }

    private void refreshUiState() {
        PlaybackItem current = currentScene();
        if (current == null) return;
        boolean isAd = current.type == ItemType.AD;
        uiLayer.updateControlBars(isAd, current);
        uiLayer.setPlayPauseButtons(current.playing, current);
        pollUiLayer();
        uiLayer.toggleFallbackPoster(current, mediaPlayer);
    }

    private void checkAdProgress() {
        if (scenes.size() == 0) return;
        PlaybackItem current = scenes.get(0);
        if (current == null
                || current.type != ItemType.AD
                || current.skippable
                || current.vast == null
                || current.vast.getSkipOffsetSeconds() <= 0
                || !current.canPlay(mediaPlayer)
                || mediaPlayer.getCurrentPosition() <= 0) {
            return;
        }
        // Check if skip offset is percentage-based
        if (current.vast.isSkipOffsetPercent()) {
            if (mediaPlayer.getCurrentPosition() <= 0 || mediaPlayer.getDuration() <= 0) return;
            double currentPosition = mediaPlayer.getCurrentPosition();
            double totalDuration = mediaPlayer.getDuration();
            if (totalDuration <= 0 || currentPosition >= totalDuration) return;
            // When the offset is percent-based, the same getter value is read as a percentage. For
            // example, position 15000 of 60000 gives 25, which makes the ad skippable for an
            // offset of 25 or less.
            double progressPercentage = (currentPosition * 100) / totalDuration;
            if (progressPercentage <= 0 || progressPercentage > 100) return;
            try {
                if (progressPercentage >= current.vast.getSkipOffsetSeconds()) {
                    current.skippable = true;
                }
            } catch (ArithmeticException e) {
                // Ignore calculation errors
            }
        } else {
            // Regular time-based skip offset
            if (mediaPlayer.getCurrentPosition() >= current.vast.getSkipOffsetSeconds())
                current.skippable = true;
        }
    }

    private void auditAdScene(PlaybackItem current) {
        if (current == null) return;
        Renderer player = mediaPlayer;
        if (player == null) return;
        if (current.type != ItemType.AD) return;
        if (current.ready && current.prepared) {
            uiLayer.setLoading(false, "ad safe audit");
        } else {
            // An ad that is not ready shows loading only while neither position nor duration has
            // been reported.
            boolean showLoading = player.getCurrentPosition() <= 0 && player.getDuration() <= 0;
            uiLayer.setLoading(showLoading, "ad audit");
        }
    }

    private void advanceScene(boolean isCompleted) {
        PlayerLog.trace(logTag, "nextScene requested: isCompleted: " + isCompleted);
        if (scenes.size() > 0) {
            // keepPlayIntent is true so playWhenReady survives. The next scene can then auto-start
            // further down in this method.
            pause(false, true);

            if (!isCompleted) {
                PlayerLog.verbose(logTag, "nextScene: current scene not completed");
                PlaybackItem current = currentScene();
                // Offline, an uncompleted content scene is not removed. It is reloaded and paused,
                // and the early return leaves the queue as it is. If the reload reports position
                // 0, the last polled position is kept as the resume point when it is further
                // along.
                if (current != null && !Utils.isNetworkAvailable(context)) {
                    if (current.type == ItemType.CONTENT) {
                        current.errored = false;
                        pauseScene(true);
                        loadCurrentScene();
                        pause(false, true);
                        if (current.canPlay(mediaPlayer) && mediaPlayer.getCurrentPosition() == 0 && current.lastPosition > 0 && current.lastPosition > current.resumePosition) {
                            current.resumePosition = (int) current.lastPosition;
                        }
                        PlayerLog.trace(logTag, "nextScene: current content scene paused at " + current.resumePosition);
                        return;
                    }
                }
            }

            PlaybackItem current = scenes.remove(0);
            // Completion is tracked only for a completed, completable, non-errored scene. A
            // skipped ad arrives here with isCompleted true (from skipAd) but must not fire
            // complete.
            if (current != null && isCompleted && current.completable && !current.errored && !(current.skipped && current.type == ItemType.AD)) {
                current.tracker.trackComplete(current);
                dispatchVideoEvent(EventFactory.buildPlayerKey(current, "complete"));
            }
            // An ad that autoplayed content, when settings don't allow content play, ends with
            // playing false. The else branch below then passes that stopped state to the next
            // scene, so the poster stays shown.
            if (current != null && current.type == ItemType.AD && current.autoPlay && !videoSource.getPlayerSettings().isPlayContent()) {
                current.autoPlay = false;
                PlayerLog.verbose(logTag, "nextScene: content paused from auto play");
                current.playing = false;    // ad triggered video autoplay, so we will pause the video after the ad has played, and retain the logo poster screen.
                showUiLayer();
            }

            // Play state is handed over: the next scene inherits playing and autoPlay from the one
            // just removed.
            if (current != null && current.playing) {
                boolean originalAutoPlay = current.autoPlay;
                if (scenes.size() > 0) {
                    PlaybackItem nextScene = scenes.get(0);
                    if (nextScene != null) {
                        PlayerLog.verbose(logTag, "nextScene: play status transferred to next scene");
                        nextScene.playing = true;
                        nextScene.autoPlay = originalAutoPlay;
                    }
                }
            } else {
                if (current != null && !current.playing) {
                    PlayerLog.verbose(logTag, "mShouldIStopNextScenePlayState: next scene will be stoped since current scene is in stopped state");
                    if (scenes.size() > 0) {
                        PlaybackItem nextScene = scenes.get(0);
                        if (nextScene != null) {
                            PlayerLog.verbose(logTag, "mShouldIStopNextScenePlayState: NEXT SCENE STOP FLAG ADDED");
                            nextScene.playing = false;
                        }
                    }
                }
            }
        }
        // With the queue empty, the renderer is destroyed and the subclass hook rebuilds the
        // layout with init=false.
        if (scenes.size() == 0) {
            PlayerLog.trace(logTag, "nextScene: storyboard re-created");
            Renderer player = this.mediaPlayer;
            if (player != null) {
                this.mediaPlayer.destroy();
            }
            onPlaybackLayoutChanged(false);
        } else {
            loadCurrentScene();
            PlaybackItem current = currentScene();
            // Auto-start needs both the scene's own playing flag and the player-wide
            // playWhenReady.
            if (current != null && current.playing && playWhenReady) {
                PlayerLog.verbose(logTag, "nextScene: start called, mPlayWhenReady: " + playWhenReady);
                play(false, true);
            }
        }

    }

    private void pauseScene(boolean isUser) {
        PlayerLog.verbose(logTag, "pauseScene requested: isUser:" + isUser);
        if (scenes.size() == 0) {
            PlayerLog.verbose(logTag, "pauseScene: no scene available");
            return;
        }
        PlaybackItem current = scenes.get(0);
        if (current != null) {
            // wasPlaying is read before a user pause clears playing, so pausing a playing scene
            // still records its position as the resume point.
            boolean wasPlaying = current.playing;
            if (isUser) {
                current.playing = false;
            }
            mediaPlayer.pause();
            if (current.canPlay(mediaPlayer) && wasPlaying) {
                current.resumePosition = mediaPlayer.getCurrentPosition();
            }
            PlayerLog.verbose(logTag, "paused at " + current.resumePosition + ", scene play state: " + current.playing + ", mPlayWhenReady: " + playWhenReady);
            refreshPause();
        }
    }

    private void startScene(boolean isUser) {
        PlayerLog.verbose(logTag, "startScene requested: isUser:" + isUser);
        if (scenes.size() == 0) {
            PlayerLog.verbose(logTag, "startScene: no scene available");
            return;
        }
        PlaybackItem current = scenes.get(0);
        // A user request marks the scene playing. A non-user start only proceeds if the scene was
        // already playing.
        if (!current.playing && isUser) {
            current.playing = true;
        }
        if (current != null && current.playing) {
            startRequested = true;
            current.playing = true;
            // An ad that is not ready is initialized here instead of loaded; loadCurrentScene
            // skips unready ads. Offline, a network error screen with retry is shown.
            if (current.type == ItemType.AD && !current.ready) {
                if (Utils.isNetworkAvailable(context)) {
                    hideUiLayout();   // the ad is about to load, so hide the paused UI
                    current.initialize(context, this);
                } else {
                    // load network error screen
                    uiLayer.showNetworkError(new TouchHandler() {
                        @Override
                        public boolean shouldRetry() {
                            // Returning false stops the retry loop once the network is back. The
                            // restart uses isUser=false, so it does not force a stopped scene to
                            // play.
                            if (Utils.isNetworkAvailable(context)) {
                                uiLayer.clearError();
                                startScene(false);
                                return false;   // stop retrying
                            }
                            return true;
                        }

                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            // A tap restarts as a user request. It returns false, so the touch is
                            // not consumed.
                            if (Utils.isNetworkAvailable(context)) {
                                uiLayer.clearError();
                                startScene(true);
                            }
                            return false;
                        }
                    });
                }
            } else {

                // Normal video playback

                requestAudioFocus2();

                current.playIfReady(mediaPlayer);
                resumePlayback();
            }
            PlayerLog.verbose(logTag, "startScene executed");
            refreshUiState();
        } else {
            PlayerLog.verbose(logTag, "startScene skipped");
        }
    }

    private void notifyProgress() {
        if (uiLayer == null) {
            return;
        }
        if (scenes == null) {
            return;
        }
        if (mediaPlayer == null) {
            return;
        }
        PlaybackItem current = scenes.get(0);
        if (current == null) {
            return;
        }
        if (mediaPlayer.getCurrentPosition() > 0 && mediaPlayer.getDuration() > 0) {
            uiLayer.updateProgressView(current.type, mediaPlayer);
        }
    }

    private void publishVideoInfo() {
        VtnVideoInfo vif = new VtnVideoInfo();
        vif.id = videoSource.getId();
        vif.key = videoSource.getKey();
        vif.title = videoSource.getTitle();
        vif.description = videoSource.getDescription();
        vif.category = videoSource.getCategory();
        vif.keywords = videoSource.getKeywords();
        vif.posterURL = videoSource.getPosterUrl();
        vif.duration = videoSource.getDuration();
        videoSource.getMimeType();
        videoSource.getDeliveryType();
        playerListener.onVtnVideoReady(vif);
    }

    private void hideUiLayout() {
        PlaybackItem current = currentScene();
        // The controls are not hidden while the current scene is stopped. With no scene, hiding
        // proceeds.
        if (current != null && !current.playing) return;

        PlayerLog.pollLog(logTag, "hideUiLayout");

        uiLayer.setThumbVisible(fullscreenListener.isVtnVideoInFullscreen());
        uiController.hideVtnUiView();

        if (!uiLayer.isFullscreenAllowed()) {
            return;
        }
        if (uiLayer.isFullscreenAllowed()) {
            // The root is hidden only when fullscreen is allowed. Thumbnail visibility follows the
            // fullscreen state.
            uiLayer.getRoot().setVisibility(View.INVISIBLE);
        }
    }

    private void onSceneReady() {
        PlaybackItem current = currentScene();
        if (current != null) {

            if (current.type == ItemType.AD) {
                uiLayer.populateAdViews(this, current);
            }

            if (current.playing) {
                hideUiLayout();
            } else {
                showUiLayer();
            }
            // The logo is hidden for content, and for ads only once they are ready.
            if (current.type == ItemType.CONTENT || (current.type == ItemType.AD && current.ready)) {
                uiLayer.setLogoVisible(false);
            }
        }
        refreshUiState();
    }

    private void onPlaybackPrepared() {
        refreshUiState();
        PlaybackItem current = currentScene();
        if (current != null) {
            uiLayer.setAdInfoBar(current.type == ItemType.AD, current.playing);
            uiLayer.setAdClickThrough(this, current);
            uiLayer.setContentUserInteractions(this, current, new Runnable() {
                @Override
                public void run() {
                    // Each user interaction keeps the controls up for 4000 ms from now.
                    keepUiUntilMs = System.currentTimeMillis() + 4000;
                }
            });
            if (current.playing) {
                hideUiLayout();
            }
        }
    }

    private void refreshPause() {
        refreshUiState();
        PlaybackItem current = currentScene();
        showUiLayer();
    }

    // Refreshes the UI from the player state and repeats every second while the scene is playing
    private void pollUiLayer() {
        PlayerLog.pollLog("pollUiLayerForUpdates");
        PlaybackItem current = currentScene();
        if (current != null) {
            if (current.playing) {
                if (current.type == ItemType.CONTENT) {
                    // Content shows loading while it is playable but not playing, or when the
                    // scene has timed out.
                    uiLayer.setLoading((current.canPlay(mediaPlayer) && !mediaPlayer.isPlaying()) || current.hasTimedOut(false), "pollUiLayerForUpdates #1");
                } else {
                    auditAdScene(current);
                }
                uiLayer.toggleFallbackPoster(current, mediaPlayer);
                uiLayer.updateProgressView(current.type, mediaPlayer);

                // Progress work runs only when the position changed since the previous tick.
                // lastPosition is shared by all scenes, so a stalled player does no tracking.
                if (current.canPlay(mediaPlayer) && mediaPlayer.getCurrentPosition() > 0 && mediaPlayer.getCurrentPosition() != lastPosition) {
                    current.lastUpdate = System.currentTimeMillis();
                    if (current.type == ItemType.CONTENT) {
                        uiLayer.setLoading((current.canPlay(mediaPlayer) && !mediaPlayer.isPlaying()) || current.hasTimedOut(false), "pollUiLayerForUpdates #2");
                    } else {
                        auditAdScene(current);
                    }
                    if (current.canPlay(mediaPlayer)) {
                        current.tracker.trackPlayerProgress(current, mediaPlayer);
                        lastPosition = mediaPlayer.getCurrentPosition();
                        current.lastPosition = lastPosition;
                        current.contentStart = lastPosition;
                    }
                    if (current.canPlay(mediaPlayer) && mediaPlayer.getCurrentPosition() > 0) {
                        if (!current.started) {
                            current.started = true;
                            current.tracker.trackStart(current);
                            dispatchVideoEvent(EventFactory.buildPlayerKey(current, "start"));
                            if (current.autoPlay) {
                               current.tracker.trackAutoplay(current);
                            }
                            current.uiPending = false;
                            refreshUiState();
                        }
                        // Progress triggers and onSceneShown fire only for non-live streams.
                        if (mediaPlayer.isLiveStream() == false) {
                            uiLayer.sendProgressTriggers(current, mediaPlayer, this);
                            onSceneShown();
                        }
                        saveContentPosition();
                    }
                    // The skip check runs only for a not-yet-skippable ad with a positive offset,
                    // once playback has started.
                    if (current.type == ItemType.AD && !current.skippable && current.vast != null && current.vast.getSkipOffsetSeconds() > 0 && current.canPlay(mediaPlayer) && mediaPlayer.getCurrentPosition() > 0) {
                        checkAdProgress();
                    }
                    if (current.type == ItemType.AD && !current.skippable) {
                        uiLayer.populateAdSkipButton(current, mediaPlayer);
                    }
                } else {
                    if (mediaPlayer.getCurrentPosition() <= 0) {
                        if (current.type == ItemType.CONTENT) {
                            if (mediaPlayer.isLiveStream() == false) {
                                // Non-live content that is still at position 0 shows loading.
                                uiLayer.setLoading(mediaPlayer.getCurrentPosition() <= 0 ? true : false, "content audit");
                            }
                        } else {
                            auditAdScene(current);
                        }
                    }
                }
            } else {
                uiLayer.setLoading(false, "scene play state false");
                uiLayer.toggleFallbackPoster(current, mediaPlayer);
            }
            // Pending polls are cleared before reposting, so only one 1-second loop exists even
            // though refreshUiState calls this again.
            uiHandler.removeCallbacksAndMessages(null); // prevent multi ui poll loops
            if (current.playing) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pollUiLayer();
                    }
                }, 1000);
            }
        }
    }


    private void setupUi() {
        PlayerLog.verbose(logTag, "produceUI");
        ViewGroup root = uiLayer.getRoot();
        root.findViewById(R.id.vtn_btn_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // User tracking URLs are sent only once, for the first user play before any start.
                if (!startRequested && !userPlayRequested) {   // user making `initial` file play request
                    userPlayRequested = true;
                    Utils.processList(videoSource.getPlayerSettings().getUserTrackingUrls());
                }
                // The replay event fires once for each pending replay.
                if (replayPending) {
                    replayPending = false;
                    playerListener.onVtnVideoEvent(EventFactory.buildKey(EventFactory.EventType.VIDEO, "replay"));
                }
                play(true, false);
            }
        });
        root.findViewById(R.id.vtn_btn_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pause(true, false);
            }
        });
        uiLayer.setupFullscreenButtons(this, fullscreenListener);
        uiLayer.getPlayerView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    PlayerLog.pollLog(logTag, "Video surface touched down");
                    showUiLayer();
                }
                // Returning false lets the surface's click listener still receive the tap.
                return false;
            }
        });
        uiLayer.getPlayerView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerLog.pollLog(logTag, "Video surface clicked");
                onSurfaceClick();
            }
        });
        uiLayer.showFallbackPoster(context, videoSource);
        uiLayer.getSettingsIcon().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mediaPlayer != null) {
                        // A touch on the settings icon resumes HLS and does not consume the event.
                        mediaPlayer.resumeHls();
                    }
                }
                return false;
            }
        });
        // Thumbnails are prepared only when the source has a seek thumb.
        if (videoSource.getSeekThumb() != null) {
            uiLayer.prepareThumbBitmap(videoSource);
        }
    }

    private void requestAudioFocus2() {
        PlayerLog.debug("onAudioFocusChange", "requestAudioFocus");
        AudioManager am2 = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int result = am2.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // A refused focus request is only logged; playback goes ahead without focus.
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Could not gain focus
            PlayerLog.debug("onAudioFocusChange", "Audio channel busy");
        }

    }

    protected void skipAd() {
        PlaybackItem current = currentScene();
        if (current == null || current.type != ItemType.AD || !current.skippable)
            return;
        current.skipped = true;
        // The skip is tracked before advancing. The skipped flag makes advanceScene suppress the
        // complete event.
        current.tracker.trackSkip(current);
        dispatchVideoEvent(EventFactory.buildPlayerKey(current, "skip"));
        advanceScene(true);
    }

    public void onViewDestroyed() {
        PlayerLog.trace("VIEW_DESTROYED");
        uiHandler.removeCallbacksAndMessages(null);
        hideHandler.removeCallbacksAndMessages(null);
        uiLayer.clearCallbacks();
    }

    /**
     * Called when the ad plugin skips the current ad.
     */
    @Override
    public void onAdSkipped() {
        PlayerLog.verbose("adSkippedByAdPlugin");
        PlaybackItem current = currentScene();
        if (current == null || current.type != ItemType.AD) return;
        // A plugin skip of an ad that is not yet skippable is accepted only for a ready ad whose
        // media is Google IMA. The ad is then forced skippable so that skipAd's guard passes.
        if (!current.skippable) {
            if (!current.ready) return;
            if (current.adMedia == null) return;
            if (current.adMedia.isGoogleIma() == false) return;
            current.skippable = true;
        }
        skipAd();
    }


    /**
     * Ad playback progress reported by the ad plugin.
     *
     * @param event 1 when started, a quartile value below 100, or 100 and above when complete
     */
    @Override
    public void onAdPlaybackEvent(int event) {
        PlaybackItem current = currentScene();
        if (current == null || current.type != ItemType.AD) return;

        // Event 1 starts the ad once. Every other value below 100, including 0 and negatives, goes
        // to quartile tracking. 100 and above tracks completion without advancing the scene here.
        if (event == 1) {
            if (!current.started) {
                current.started = true;
                current.tracker.trackStart(current);
                dispatchVideoEvent(EventFactory.buildPlayerKey(current, "start"));
            }
        } else if (event < 100) {
            // quartile update event
            current.tracker.trackQuartiles(event, current, this);
        } else if (event >= 100) {
            if (current.completable) {
               current.tracker.trackComplete(current);
            }
        }
    }

    protected void initialize(Context context,
                              Playlist playlist,
                              Renderer player,
                              PlayerControls controls,
                              VtnPlayerListener playerListener,
                              VtnFullscreenListener fullscreenListener,
                              VtnUiController uiController,
                              VtnAdListener adListener) {
        this.context = context;
        this.videoSource = playlist;
        this.mediaPlayer = player;
        // The renderer is suspended and destroyed before listeners are attached and the UI is
        // built.
        this.mediaPlayer.suspend();
        this.mediaPlayer.destroy();
        this.uiLayer = controls;
        this.playerListener = playerListener;
        this.fullscreenListener = fullscreenListener;
        this.uiController = uiController;
        this.adListener = adListener;

        this.mediaPlayer.setErrorListener(this);
        this.mediaPlayer.setCompletionListener(this);
        this.mediaPlayer.setPreparedListener(this);
        this.mediaPlayer.setSubtitleListener(this);


        // setupUi reads uiLayer and videoSource, so it must run after those fields are set.
        setupUi();
        onPlaybackLayoutChanged(true);
        replayPending = false;
        List<String> userinfogif = playlist.getMatching("userinfogif");
        Utils.processList(userinfogif);

        publishVideoInfo();
    }

    /**
     * Thumbnail info passed from the seek controls.
     *
     * @param thumbInfo the thumbnail to prepare
     */
    @Override
    public void onControlEvent(SeekThumbInfo thumbInfo) {
        uiLayer.updateSeekThumb(thumbInfo);
    }

    protected void postToUi(Runnable r) {
        uiLayer.getRoot().post(r);
    }

    @Override
    public void onSubtitleText(String text) {
        // Subtitles are cleared with null while the overlay is disabled.
        uiLayer.setSubtitle(overlayEnabled ? text : null);
    }

    protected abstract void onPlaybackLayoutChanged(boolean init);

    protected void pause(boolean isUser, boolean keepPlayIntent) {
        // Without keepPlayIntent, playWhenReady is cleared, so advancing to a later scene will not
        // auto-start it.
        if (!keepPlayIntent) {
            playWhenReady = false;
        }
        pauseScene(isUser);
        if (isUser) {
            PlaybackItem current = currentScene();
            if (current != null) {
                current.paused = true;
                current.tracker.trackPause(current);
                dispatchVideoEvent(EventFactory.buildPlayerKey(current, "pause"));
            }
        }
        // A pause stops both the poll loop and the auto-hide timer.
        uiHandler.removeCallbacksAndMessages(null);
        hideHandler.removeCallbacksAndMessages(null);
        uiLayer.clearCallbacks();
    }

    @Override
    public void showUiLayer() {
        PlayerLog.pollLog(logTag, "showUiLayoutAndAutoHide");

        uiLayer.setThumbVisible(fullscreenListener.isVtnVideoInFullscreen());
        uiController.showVtnUiView();

        if (!uiLayer.isFullscreenAllowed()) {
            return;
        }

        uiLayer.getRoot().setVisibility(View.VISIBLE);
        hideHandler.removeCallbacksAndMessages(null);
        PlaybackItem current = currentScene();
        if (current != null && current.playing) {
            hideHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // While a user interaction keeps the UI up, the hide is pushed back one second
                    // at a time until keepUiUntilMs has passed.
                    if (keepUiUntilMs > 0 && keepUiUntilMs > System.currentTimeMillis()) {
                        PlayerLog.trace(logTag, "mKeepUITillMs: " + keepUiUntilMs);
                        hideHandler.removeCallbacksAndMessages(null);
                        hideHandler.postDelayed(this, 1000);    // user is still interacting with the UI, so hide UI postponed
                    } else {
                        hideUiLayout();
                    }
                }
            }, 1000);
        }
    }

    public void handleAudioFocusChange(int focusChange) {
        String message = "";
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                PlayerLog.trace("onAudioFocusChange", "AUDIOFOCUS_GAIN");
                if (mediaPlayer != null) {
                    PlaybackItem current = currentScene();
                    if (current != null && !current.playing) {
                        // On focus gain, a scene that is not playing is paused again as a user
                        // pause. This also fires a pause tracker event while keeping
                        // playWhenReady.
                        pause(true, true);
                        message = "AUDIOFOCUS_GAIN: PAUSED AGAIN";
                    }
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: pause playback
                if (mediaPlayer == null) {
                    PlayerLog.debug("onAudioFocusChange", "AUDIOFOCUS_LOSS SKIPPED");
                    return;
                }

                PlaybackItem current = currentScene();
                // Focus loss pauses only a scene that has started. It counts as a user pause, so
                // playing is cleared, but play intent is kept.
                if (current != null && current.started) {
                    message = "AUDIOFOCUS_LOSS";

                    PlayerLog.trace("onAudioFocusChange", message);
                    pause(true, true);
                    return;
                } else {
                    message = "SKIPPED AUDIOFOCUS_LOSS";
                }

                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time: pause playback
                if (mediaPlayer == null) {
                    PlayerLog.debug("onAudioFocusChange", "AUDIOFOCUS_LOSS_TRANSIENT SKIPPED");
                    return;
                }

                PlaybackItem curScene2 = currentScene();
                if (curScene2 != null && curScene2.started) {
                    message = "AUDIOFOCUS_LOSS_TRANSIENT";

                    PlayerLog.trace("onAudioFocusChange", message);
                    pause(true, true);
                    return;

                } else {
                    message = "SKIPPED AUDIOFOCUS_LOSS_TRANSIENT";
                }
                break;

            // Ducking takes no action beyond logging.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                message = "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK";
                break;
        }

        if (message.length() > 0) {
            PlayerLog.trace("onAudioFocusChange", message);
        }
    }

    void dispatchVideoEvent(String eventJson) {
        playerListener.onVtnVideoEvent(eventJson);
        // playerListener gets every event. Events starting with "ad_" also go to the ad listener.
        if (eventJson != null && eventJson.startsWith("ad_")) {
            adListener.onVtnAdEvent(eventJson);

        }
    }

    protected void play(boolean isUser, boolean internal) {
        playWhenReady = true;
        // An internal user play on a stopped scene marks it as autoplay. A direct user play clears
        // autoPlay.
        if (internal && isUser) {
            PlaybackItem current = currentScene();
            if (current != null && !current.playing) {
                current.autoPlay = true;
            }
        }
        startScene(isUser);
        if (!internal && isUser) {
            PlaybackItem current = currentScene();
            if (current != null) {
                current.autoPlay = false;
                // The paused flag, set by a user pause, decides between a resume event and a first
                // play click.
                if (current.paused) {
                    current.tracker.trackResume(current);
                    dispatchVideoEvent(EventFactory.buildPlayerKey(current, "resume"));
                } else {
                    current.tracker.trackPlayClicked(current);
                }
            }
        }
    }

    protected boolean isCurrentScene(PlaybackItem item) {
        PlaybackItem scene = scenes.get(0);
        // This is an identity comparison with the head of the queue.
        if (scene != null && scene == item) {
            return true;
        }
        return false;
    }
    @Override
    public void onSurfaceClick() {
        PlaybackItem current = currentScene();
        if (current == null)
            return;
        if (current.type == ItemType.AD) {
            uiLayer.handleAdClickThrough(this, current);
        }
    }

    protected void seekBySeconds(int value) {
        if (scenes == null) return;
        PlaybackItem current = scenes.get(0);
        if (current != null && current.type == ItemType.CONTENT && current.canPlay(mediaPlayer)) {
            if (mediaPlayer.getCurrentPosition() < 0 || mediaPlayer.getDuration() <= 0 || mediaPlayer.getCurrentPosition() >= mediaPlayer.getDuration())
                return;
            int offsetLimit = 60;
            int offset = Math.max(-offsetLimit, Math.min(offsetLimit, value));
            PlayerLog.trace("REQ. seekBySecs: " + offset + " , cs: " + current.resumePosition + " , cp: " + mediaPlayer.getCurrentPosition() + " , td: " + mediaPlayer.getDuration());
            // The offset is capped to ±60 and applied to the saved resume point, not the live
            // position. The result stays in [0, duration − 10]. For example, resume 100 and value
            // −90 give offset −60, which gives 40. A duration under 10 gives 0.
            current.resumePosition = Math.max(0, Math.min(mediaPlayer.getDuration() - 10, Math.max(0, current.resumePosition) + offset));
            mediaPlayer.seekTo(current.resumePosition);
            notifyProgress();
        }
    }

    protected void onSceneShown() {
    }

    protected void seekTo(int value) {
        if (scenes == null) return;
        PlaybackItem current = scenes.get(0);
        if (current != null && current.type == ItemType.CONTENT) {
            current.resumePosition = value;
            mediaPlayer.seekTo(value);
            notifyProgress();
        }
    }

    public void onFullscreenChanged(boolean full) {
        PlaybackItem current = currentScene();
        if (current != null) {
            if (full) {
                current.tracker.trackFullscreen(current);
                dispatchVideoEvent(EventFactory.buildPlayerKey(current, "fullscreen"));
            } else {
                current.tracker.trackExitFullscreen(current);
                dispatchVideoEvent(EventFactory.buildPlayerKey(current, "exitFullscreen"));
            }
        }
    }

    public void release() {
        Renderer player = mediaPlayer;
        if (player != null) {
            mediaPlayer.destroy();
        }
    }

    protected void advanceAdScenes() {
        PlaybackItem current = currentScene();
        // Leading looping ad scenes are dropped one by one without counting as completed. It stops
        // at the first scene that is not a looping ad.
        if (current != null && current.type == ItemType.AD && current.looping) {
            advanceScene(false);
            advanceAdScenes();
        }
    }

    public Context getContext() {
        return context;
    }

    public int getContentStart() {
        PlaybackItem current = currentScene();
        int contentStart = 0;
        // Reports 0 unless the current scene is playable content.
        if (current != null && current.canPlay(mediaPlayer) && current.type == ItemType.CONTENT) {
            contentStart = (int)current.contentStart;
        }
        return contentStart;
    }

    protected int getCurrentPosition() {
        PlaybackItem current = currentScene();
        // Reports 0 when there is no playable scene.
        return current != null && current.canPlay(mediaPlayer) ? mediaPlayer.getCurrentPosition() : 0;
    }

    protected PlaybackItem currentScene() {
        if (scenes.size() == 0) {
            return null;
        }
        return scenes.get(0);
    }

    protected int getDuration() {
        PlaybackItem current = currentScene();
        return current != null && current.canPlay(mediaPlayer) ? mediaPlayer.getDuration() : 0;
    }

    public boolean isVideoAvailable() {
        if (videoSource != null) {
            PlaybackMedia source = new PlaybackMedia(videoSource);
            return source.isLive();
        }
        return false;
    }

    /*
     *
     * MediaPlayer Callbacks
     *
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        handleAudioFocusChange(focusChange);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        PlaybackItem current = currentScene();
        // Completion counts only for completable scenes, or when the callback has no player.
        // Content completion is de-duplicated through the completed flag, which loadCurrentScene
        // resets on each load.
        boolean directCompletion = current != null && current.completable;
        if (directCompletion || mediaPlayer == null) {
            if (current != null && current.type == ItemType.CONTENT) {
                if (current.completed) {
                    PlayerLog.verbose(logTag, "DUPLICATE SCENE COMPLETED SKIPPED");
                    return;
                }
                current.completed = true;
            }
            PlayerLog.verbose(logTag, "onCompletion");
            advanceScene(true);
        } else {
            PlayerLog.verbose(logTag, "onCompletion skipped");
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        PlaybackItem current = currentScene();
        // Only the first error per scene is handled, because errored is set at once and later
        // calls log and return. It always returns true: with Android's MediaPlayer, returning
        // false would also call onCompletion, which would advance the queue a second time.
        boolean directError = current != null && current.errored == false;
        if (directError) {
            PlayerLog.verbose(logTag, "onError");
            current.errored = true;
            PlayerError error;
            if (current.type == ItemType.CONTENT) {
                error = PlayerError.of(VastErrorCode.EC_900);
            } else {
                error = PlayerError.of(VastErrorCode.EC_900);
                if (player != null) {
                    if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                        error = PlayerError.of(VastErrorCode.EC_900);
                    }
                    if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                        error = PlayerError.of(VastErrorCode.EC_900);
                        error.setDetail("Media server died.");
                    }
                    if (extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
                        error = PlayerError.of(VastErrorCode.EC_405);
                        error.setDetail("Bitstream is not conforming to the related coding standard or file spec.");
                    }
                    // An I/O error maps to its own code only if the scene never reported progress
                    // (lastPosition <= 0). The checks run in order and do not stop at a match, so
                    // a later match replaces an earlier code and detail.
                    if (extra == MediaPlayer.MEDIA_ERROR_IO && current.lastPosition <= 0) {
                        error = PlayerError.of(VastErrorCode.EC_401);
                        error.setDetail("File or network related operation errors.");
                    }
                    if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                        error = PlayerError.of(VastErrorCode.EC_405);
                        error.setDetail("Bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature.");
                    }
                    if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                        error = PlayerError.of(VastErrorCode.EC_402);
                        error.setDetail("Some operation takes too long to complete.");
                    }
                }
            }
            PlayerLog.verbose(logTag, "onError: trackers trigger: " + error);


            current.tracker.trackError(current, error);

            if (current.type == ItemType.AD) {
                adListener.onVtnAdError();
            }

            // Marking content completed here means a later onCompletion for the same load is
            // dropped by the duplicate guard, not advanced again.
            if (current != null && current.type == ItemType.CONTENT) {
                if (current.completed) {
                    PlayerLog.verbose(logTag, "DUPLICATE SCENE COMPLETED SKIPPED");
                    return true;
                }
                current.completed = true;
            }
            // The scene counts as not completed. For content while offline, advanceScene keeps and
            // reloads the scene rather than dropping it.
            advanceScene(false);
        } else {
            PlayerLog.verbose(logTag, "onError skipped");
        }
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        PlayerLog.verbose(logTag, "onPrepared");
        if (scenes.size() == 0) return;
        PlaybackItem current = scenes.get(0);
        if (current != null) {
            current.prepared = true;
            PlayerLog.trace(logTag, "onPrepared starts at " + current.resumePosition);
            // On prepare, playback seeks to the saved resume point, if any.
            if (current.resumePosition > 0 && current.canPlay(mediaPlayer)) {
                mediaPlayer.seekTo(current.resumePosition);
            }
            if (current.playing) {
                requestAudioFocus2();
            }
            onPlaybackPrepared();
            // After preparing, the scene starts or stays paused according to its own playing flag.
            if (current.playing) {
                startScene(false);
            } else {
                pauseScene(false);
            }
        }
    }

    protected void loadCurrentScene() {
        // The renderer is torn down before each load, even when the queue is empty.
        if (mediaPlayer != null) {
            mediaPlayer.destroy();
        }
        if (scenes.size() == 0) return;
        PlayerLog.verbose(logTag, "loadScene");
        onLoadStarted();
        // Logs the ad tag of every queued scene, index 0 being the current one.
        for (int i = 0; i < scenes.size(); i++) {
            PlayerLog.trace("SCENE SHOT (" + i + ") ad tag: " + scenes.get(i).adTagUrl);
        }
        PlaybackItem current = scenes.get(0);
        if (current != null) {
            // Per-load flags are reset, so onPrepared and the duplicate-completion guards apply to
            // this load only.
            current.prepared = false;
            current.completed = false;
            if (current.playing) {
                uiLayer.setLoading(true, "loadScene");
            }

            if (current.type == ItemType.AD) {
                // An ad that is not ready is not loaded here; startScene initializes it.
                if (current.ready) {
                    PlayerLog.trace("loadScene ad tag : " + current.adTagUrl);
                    PlayerLog.trace("loadScene ad media: " + current.mediaUrl);
                    PlayerLog.trace("loadScene play: " + current.playing);
                    current.completed = false;
                    mediaPlayer.load(current.mediaUrl, current.adMedia);
                    onSceneReady();
                }
            } else {
                current.completed = false;
                mediaPlayer.load(current.mediaUrl, current.adMedia);
                onSceneReady();
            }
            refreshUiState();
            if (current.playing) {
                hideUiLayout();
            } else {
                showUiLayer();
            }
        }
    }

    protected void resumePlayback() {
        PlaybackItem current = currentScene();
        if (current != null) {
            uiLayer.setLogoVisible(false);
            current.preparing = false;
            if (current.type == ItemType.AD) {
                current.uiPending = false;
                // The ad info bar is shown only once a duration is known.
                if (mediaPlayer.getDuration() > 0) {
                    uiLayer.setAdInfoBar(true, current.playing);
                }
            }
            if (current.playing) {
                hideUiLayout();
            }
            uiLayer.setSettingsVisible(mediaPlayer.hasHlsPlayer());
        }
        refreshUiState();
    }

    protected void onLoadStarted() {
    }
}
