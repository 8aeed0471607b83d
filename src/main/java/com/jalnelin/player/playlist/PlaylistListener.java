/*
 * Receives the outcome of a PlaylistLoader request: either a parsed Playlist or a PlayerError.
 */
package com.jalnelin.player.playlist;

import app.device.PlayerError;

public interface PlaylistListener {
    public void onLoaded(Playlist playlist);
    public void onError(PlayerError vtnError);
}
