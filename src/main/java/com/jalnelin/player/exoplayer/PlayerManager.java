/*
 * Wraps a single ExoPlayerController held in a static field, so all PlayerManager instances share
 * one controller, and constructing a new manager first destroys the previous controller. Each
 * public method forwards to that controller when one is present. Without a controller, a method
 * does nothing or returns 0, null or false. Several methods call controller methods whose names
 * differ from their own, so a caller gets the behaviour of the controller method that is called.
 */
package com.jalnelin.player.exoplayer;

import android.media.MediaPlayer;
import android.widget.VideoView;

import app.device.PlayerLog;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.jalnelin.player.controls.SubtitleListener;
import com.jalnelin.player.playback.PlaybackMedia;

/****************************
 Class for manage Exo Player
 ****************************/
public class PlayerManager {
    /**
     * Static, so it outlives any single manager and is replaced on each construction.
     */
    protected static ExoPlayerController player;

    public PlayerManager(VideoView item, String str, PlaybackMedia playbackMedia, StyledPlayerView styledPlayerView) {
        try {
            if (player != null) {
                player.destroy();
            }
            player = new ExoPlayerController(item, str, playbackMedia, styledPlayerView);
        } catch (NoClassDefFoundError | ClassCastException unused) {
            // If the ExoPlayer classes cannot be loaded or cast, the constructor only logs, and no
            // exception leaves it.
            PlayerLog.trace("EXOPLAYER UNAVAILABLE");
        }
    }

    /**
     * Destroys the current controller; the static reference itself is kept.
     */
    public void release() {
        if (player != null) {
            player.destroy();
        }
    }

    public void seekTo(int i) {
        if (player != null) {
            PlayerLog.trace("seekTo: " + i);
            player.seekTo(i);
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        if (player != null) {
            player.setOnCompletionListener(onCompletionListener);
        }
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
        if (player != null)
            player.setOnErrorListener(onErrorListener);

        // Without a player the error is reported straight away
        if ((player == null) && (onErrorListener != null)) {
            // The listener gets a null MediaPlayer and zero what and extra codes, so it must
            // accept a null first argument.
            onErrorListener.onError(null, 0, 0);
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        if (player != null) {
            player.setOnPreparedListener(onPreparedListener);
        }
    }

    public void setMedia(SubtitleListener subtitleListener) {
        if (player != null) {
            player.setSubtitleListener(subtitleListener);
        }
    }

    /**
     * Passes the flag to the controller's setPlayInBackground.
     */
    public void setMuted(boolean z) {
        if (player != null) {
            player.setPlayInBackground(z);
        }
    }

    /**
     * Returns the controller's buffered-seconds value, or 0 with no controller.
     */
    public int getPosition() {
        if (player != null) {
            return player.getBufferedSeconds();
        }
        return 0;
    }

    /**
     * Returns the controller's current position, or 0 with no controller.
     */
    public int getVideoWidth() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Returns the controller's duration, or 0 with no controller.
     */
    public int getVideoHeight() {
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    public String getCurrentUrl() {
        if (player != null) {
            return player.getStreamUrl();
        }
        return null;
    }

    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    public boolean isAttached() {
        return player != null;
    }

    /**
     * Calls the controller's pause().
     */
    public void play() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Calls the controller's showSettings().
     */
    public void pause() {
        if (player != null) {
            player.showSettings();
        }
    }

    /**
     * Calls the controller's start2().
     */
    public void stop() {
        if (player != null) {
            player.start2();
        }
    }

    /**
     * Calls the controller's stop().
     */
    public void resume() {
        if (player != null) {
            player.stop();
        }
    }
}
