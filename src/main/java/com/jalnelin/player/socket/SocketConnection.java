package com.jalnelin.player.socket;

import android.os.Handler;

import app.device.PlayerLog;

import com.jalnelin.player.playback.Renderer;
import com.jalnelin.player.playlist.MediaItem2;
import com.jalnelin.player.playlist.Playlist;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Opens a socket.io connection to the source of the playlist's ad break as soon as it is
 * constructed.
 */
class SocketConnection {

    private String url;
    private String logTag = SocketConnection.class.getSimpleName()+": VTNSOCKET";
    private Socket socket;
    private Emitter.Listener sysCommandListener;
    Handler handler = new Handler();

    public SocketConnection(Playlist playlist, Renderer playback, SocketManager.SocketCallback callback) {
        new ArrayList<String>();
        // The playlist must have an ad break, or this line throws.
        MediaItem2 src = playlist.getAdBreak();
        this.url = src.getSource();
        src.getBitrate();
        try {
            connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    private void connect() throws URISyntaxException {
        PlayerLog.trace(logTag,"connectToSocketIO: " + url);
        IO.Options options = new IO.Options();
        // socket.io reconnects by itself after drops.
        options.reconnection = true;
        this.socket = IO.socket(url, options);
        sysCommandListener = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    PlayerLog.trace(logTag,"sys_command_sync:"+ Arrays.toString(args));
                }
                catch (Exception ex) {}
            }
        };
        // Removes any existing sys_command listeners so the handler below is the only one.
        this.socket.off("sys_command");
        this.socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                PlayerLog.trace(logTag,"sys_command:"+ Arrays.toString(args));
            }
        }).on("sys_command", sysCommandListener)
                .on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        PlayerLog.trace(logTag,"Disconnect:"+ Arrays.toString(args));
                    }
                });
        // Connects asynchronously. The listeners above only log.
        this.socket.connect();
    }

    public void disconnect() {
        handler.removeCallbacksAndMessages(null);
        if (this.socket != null) {
            this.socket.off("exec_command");
            this.socket.disconnect();
        }
    }

}
