/*
 * Connects a host view to a playback engine. The host injects the renderer, controls, listeners,
 * metadata and app key through setters. loadPlaylist sends the key and metadata to a
 * PlaylistLoader whose PlaylistCallback handles the result; when offline, it shows a retryable
 * network error instead. Play, pause, seek and query calls go to the ScenePlayer held in
 * playbackEngine, and each degrades to a no-op, 0 or false while that engine is null. Controls
 * must be set before any load, and the app key should be set first so it is added to the request
 * metadata.
 */
package com.jalnelin.player.controls;

import android.content.Context;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.jalnelin.ad.VtnAdListener;
import com.jalnelin.player.R;
import com.jalnelin.player.VtnPlayerListener;
import com.jalnelin.player.playback.Renderer;
import com.jalnelin.player.playlist.Playlist;
import com.jalnelin.player.playlist.PlaylistLoader;
import com.jalnelin.utils.VtnCastMediaListener;
import com.jalnelin.utils.VtnFullscreenListener;
import com.jalnelin.utils.VtnMeta;
import com.jalnelin.utils.VtnUiController;
import app.device.Utils;
import app.device.PlayerLog;

public class PlayerController  {
    String logTag = PlayerController.class.getSimpleName();

    /**
     * Fallback metadata for loadPlaylist and loadVideoKey; a load that starts while online clears
     * it, so the next load without metadata builds a fresh VtnMeta.
     */
    private VtnMeta vtnMeta;

    Renderer player;

    PlayerControls controls;

    ScenePlayer playbackEngine;

    private VtnUiController vtnUiController;

    Context context;
    private VtnPlayerListener vtnPlayerListener;
    private VtnFullscreenListener vtnFullscreenListener;
    private VtnAdListener adListener;
    private VtnCastMediaListener chromeCaster;

    /**
     * Updated by play and pause: play sets forcePlay to whether the user clicked and autoPlay to
     * true, while pause clears both.
     */
    boolean forcePlay = false;
    boolean autoPlay = true;
    String appKey;

    /**
     * Hands the playlist to the cast listener as a buffered movie, returning quietly when there is
     * no playlist or no listener.
     */
    void sendCastMedia(Playlist playlist) {
        if(playlist == null) {
            return;
        }

        if (chromeCaster == null) {
            return;
        }

        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, playlist.getTitle());
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE,  playlist.getDescription());

        movieMetadata.addImage(
                new WebImage(
                        Uri.parse(
                                playlist.getPosterUrl()))
        );

        MediaInfo mediaInfo = new MediaInfo.Builder(playlist.getMediaUrl())
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(playlist.getMimeType())
                .setMetadata(movieMetadata)
                .setStreamDuration(1000 * playlist.getDuration())
                .build();

        // Start events are processed only when the listener accepts the media by returning true.
        if(chromeCaster.onVtnCastMediaReady(mediaInfo)) {
            Utils.processList(playlist.getTracks().getStartEvents());
        }
    }

    public PlayerController(Context context) {
        this.context = context;
    }

    /**
     * The metadata is resolved in order: the argument, then the stored vtnMeta, then a new
     * VtnMeta, so loadPlaylist(key, null) with nothing stored still sends empty metadata.
     */
    final void loadPlaylist(final String playlistKey, VtnMeta meta) {

        if(meta == null) {
            if(this.vtnMeta != null) {
                meta = this.vtnMeta;
            } else {
                meta = new VtnMeta();
            }
        }

        if (Utils.isNetworkAvailable(context)) {
            // Clears the stored metadata so it is used by only one load; the local meta still
            // carries it into the request.
            vtnMeta = null;
            controls.clearError();
            controls.resetProgress();
            controls.setLoading(true, "vpl");
            controls.setLogoVisible(true);
            // If setAppKey was never called, the stored appKey is still null at this point.
            meta.meta("appKey", appKey);

            // The constructor alone starts the load and no reference is kept; the result reaches
            // PlaylistCallback with the same key and metadata.
            new PlaylistLoader(
                    context,
                    playlistKey,
                    meta,
                    new PlaylistCallback(
                            PlayerController.this,
                            playlistKey,
                            meta
                    )
            );
        } else {
            // Offline: retry once the network is reachable again.
            final VtnMeta retryMeta = meta;
            // retryMeta is captured so a retry reuses the metadata resolved for this attempt, even
            // though the stored field may change later.
            controls.showNetworkError(new TouchHandler() {

                @Override
                public boolean shouldRetry() {
                    // Returns false after starting a reload so the error view stops retrying, or
                    // true to keep waiting.
                    if(Utils.isNetworkAvailable(context)) {
                        loadPlaylist(playlistKey, retryMeta);
                        return false;
                    }
                    return true;
                }

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Retries only when the finger lifts, and returns false so the touch is not
                    // consumed.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if(Utils.isNetworkAvailable(context)) {
                            loadPlaylist(playlistKey, retryMeta);
                        }
                    }
                    return false;
                }
            });
        }
    }


    /**
     * releasePlayer only pauses the engine and tears down its view, so the engine itself is
     * released after that.
     */
    public void stop() {
        releasePlayer();
        if(playbackEngine != null) {
            playbackEngine.release();
        }
    }

    public void seekTo(int milliseconds) {
        if (playbackEngine != null) {
            playbackEngine.seekBySeconds(milliseconds);
        }
    }

    public void setPlayerListener(VtnPlayerListener playerListener) {
        this.vtnPlayerListener = playerListener;
    }

    public void setPlayer(Renderer player) {
        this.player = player;
    }

    public void setControls(PlayerControls controls) {
        this.controls = controls;
    }

    public void setCastListener(VtnCastMediaListener mediaListener) {
        this.chromeCaster = mediaListener;
    }

    public void setFullscreenListener(VtnFullscreenListener fullscreenListener) {
        this.vtnFullscreenListener = fullscreenListener;
    }

    public void setMeta(VtnMeta meta) {
        this.vtnMeta = meta;
    }

    public void setUiController(VtnUiController uiController) {
        this.vtnUiController = uiController;
    }

    public void loadVideoKey(String videoKey) {
        // When a stored VtnMeta exists, the player-type tag is written into that same object
        // before it is passed to loadPlaylist.
        VtnMeta tmpMeta = this.vtnMeta;
        if(tmpMeta == null) {
            tmpMeta=new VtnMeta();
        }
        tmpMeta.meta("app_player_type", "VIDEOKEY");
        this.loadPlaylist(videoKey, tmpMeta);
    }

    public void pause(boolean userClicked) {
        forcePlay = false;
        autoPlay = false;
        if (playbackEngine != null) {
            // The second argument is passed as false here, as in play and releasePlayer.
            playbackEngine.pause(userClicked, false);
        }
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
        PlayerLog.trace(logTag, "APP_KEY: " + this.appKey);
        PlayerLog.trace(logTag, "EXAMPLECO SDK CODE NAME: " + context.getString(R.string.jalnelin_sdk_version_code));
    }

    public void play(boolean userClicked) {
        forcePlay = userClicked;
        autoPlay = true;
        if (playbackEngine != null) {
            playbackEngine.play(userClicked, false);
        }
    }

    public boolean isLiveStreamContent() {
        // ScenePlayer.isVideoAvailable() answers PlaybackMedia.isLive() of the loaded playlist
        return playbackEngine != null && playbackEngine.isVideoAvailable();
    }

    public int getCurrentContentWatchTime() {
        // Gives the watch time only while the current scene is CONTENT, narrowed to int; other
        // item types, or having no scene or engine, give 0.
        PlaybackItem current = playbackEngine != null ? playbackEngine.currentScene() : null;
        return (current != null && current.type == PlaybackItem.ItemType.CONTENT) ? (int) current.watchTime : 0;
    }

    public int getCurrentPosition() {
        if(playbackEngine != null) {
            return playbackEngine.getContentStart();
        }

        return 0;
    }

    public int getDuration() {
        if(playbackEngine != null) {
            return playbackEngine.getDuration();
        }

        return 0;
    }

    public int getBufferedPosition() {
        if(playbackEngine != null) {
            return playbackEngine.getDuration();
        }

        return 0;
    }

    public VtnAdListener getAdListener() {
        // Each getter creates its default lazily once and returns that same instance on every
        // later call, until a setter replaces it.
        if (adListener == null) {
            adListener = new DefaultAdListener();
        }
        return adListener;
    }

    public VtnFullscreenListener getFullscreenListener() {
        if (vtnFullscreenListener == null) {
            vtnFullscreenListener = new DefaultFullscreenListener();
        }
        return vtnFullscreenListener;
    }

    protected VtnPlayerListener getPlayerListener() {
        if (vtnPlayerListener == null) {
            vtnPlayerListener = new DefaultPlayerListener();
        }
        return vtnPlayerListener;
    }

    public VtnUiController getUiController() {
        if (vtnUiController == null) {
            vtnUiController = new DefaultUiController();
        }
        return vtnUiController;
    }

    public boolean isPlaying() {
        if (playbackEngine != null) {
            // Reports playing only when both the engine and its mediaPlayer exist and the
            // mediaPlayer itself reports playing.
            return playbackEngine.mediaPlayer != null && playbackEngine.mediaPlayer.isPlaying();
        }
        return false;
    }

    public void onStart() {
        if(playbackEngine == null) {
            return;
        }
        // Only a VideoDirector engine has its cast receiver toggled; other ScenePlayer types are
        // left untouched.
        if(playbackEngine instanceof VideoDirector) {
            ((VideoDirector) playbackEngine).unregisterCastReceiver();
        }
    }

    public void onStop() {
        if(playbackEngine == null) {
            return;
        }
        if(playbackEngine instanceof VideoDirector) {
            ((VideoDirector) playbackEngine).registerCastReceiver();
        }
    }

    public void releasePlayer() {
        if(playbackEngine != null) {
            // Pauses with userClicked false before the engine's view is destroyed.
            playbackEngine.pause(false, false);
            playbackEngine.onViewDestroyed();
        }
    }
}
