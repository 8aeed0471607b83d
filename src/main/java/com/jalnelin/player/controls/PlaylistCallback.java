/*
 * Receives the outcome of one playlist load for a given key and meta, and applies it to the
 * PlayerController by writing its package-private fields. An error shows a retry message whose
 * touch handler reloads the same key and meta. A success replaces the playback engine, may start
 * playback, and then offers the media for casting.
 */
package com.jalnelin.player.controls;

import app.device.PlayerError;
import app.device.PlayerLog;
import com.jalnelin.player.R;
import com.jalnelin.player.playlist.Playlist;
import com.jalnelin.player.playlist.PlaylistListener;
import com.jalnelin.utils.VtnMeta;

class PlaylistCallback implements PlaylistListener {

    final PlayerController controller;
    final String playlistKey;
    final VtnMeta meta;

    PlaylistCallback(PlayerController controller,
                     String playlistKey,
                     VtnMeta meta) {
        this.controller = controller;
        this.playlistKey = playlistKey;
        this.meta = meta;
    }

    @Override
    public void onError(PlayerError error) {
        PlayerLog.verbose(controller.logTag, "onPlaylistError: " + error);
        controller.controls.showError(
                controller.context.getString(
                        R.string.vstr_something_went_wrong_action_to_retry
                ),
                new RetryTouchListener(this)
        );
    }

    @Override
    public void onLoaded(Playlist playlist) {
        if (controller.playbackEngine != null) {
            // The old engine is paused and released before the new one is built, so it stops
            // before its replacement exists.
            controller.playbackEngine.pause(true, false);
            controller.playbackEngine.release();
            controller.playbackEngine = null;
        }
        controller.playbackEngine = new VideoDirector(
                controller.context,
                playlist,
                controller.player,
                controller.controls,
                controller.getPlayerListener(),
                controller.getFullscreenListener(),
                controller.getUiController(),
                controller.getAdListener(),
                controller.appKey);
        // forcePlay, which comes from a user tap, starts playback with false as the second
        // argument. Otherwise starting needs both the playlist's play-content setting and
        // autoPlay, and passes true. With neither, the engine is built but waits.
        if (controller.forcePlay) {
            controller.playbackEngine.play(true, false);
        } else if (playlist.getPlayerSettings().isPlayContent() &&
                controller.autoPlay) {
            controller.playbackEngine.play(true, true);
        }
        // Runs after every successful load, whether or not playback started.
        controller.sendCastMedia(playlist);
    }
}
