package com.jalnelin.player.socket;

import app.device.PlayerLog;

import com.jalnelin.player.playback.Renderer;
import com.jalnelin.player.playlist.Playlist;

public class SocketManager {
    private SocketConnection socketConnection;

    public interface SocketCallback {
    }

    /**
     * If socket.io is missing at runtime, the error is caught. socketConnection stays null, and
     * close does nothing.
     */
    public SocketManager(Playlist playlist, Renderer playback, SocketCallback callback) {
        try
        {
            this.socketConnection = new SocketConnection(playlist, playback, callback);
        }
        catch (NoClassDefFoundError | ClassCastException e) {
            PlayerLog.trace("SOCKET IO NOT AVAILABLE");
        }
    }

    public void close() {
        if (this.socketConnection != null) {
            this.socketConnection.disconnect();
        }
    }
}
