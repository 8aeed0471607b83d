/*
 * Handles touches on the playlist error message. On finger lift, it reloads the callback's key and
 * meta through the controller if the network is available. It never asks for an automatic retry.
 */
package com.jalnelin.player.controls;

import android.view.MotionEvent;
import android.view.View;

import app.device.Utils;

class RetryTouchListener implements TouchHandler {

    final PlaylistCallback callback;

    RetryTouchListener(PlaylistCallback playlistCallback) {
        callback = playlistCallback;
    }

    @Override
    public boolean shouldRetry() {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if(Utils.isNetworkAvailable(callback.controller.context)) {
                callback.controller.loadPlaylist(
                        callback.playlistKey,
                        callback.meta
                );
            }
        }
        return false;
    }
}
