/*
 * Control surface that the cast service exposes to bound clients. It covers device listing and
 * connection, the PlaylistItem play queue and the player state, on top of the CastController
 * callbacks.
 */
package com.jalnelin.cast;

import com.jalnelin.cast.api.CastController;
import com.jalnelin.cast.core.CastPlayerState;
import com.jalnelin.player.cast.adapter.PlaylistItem;

import java.util.HashMap;
import java.util.List;

public interface CastControlApi extends CastController {

    public HashMap<String, CastDeviceApi> getCastDevices();
    public boolean isConnectedToCastDevice();
    /**
     * In VtnCastService the key is not used, and o is acted on only when it is a PlaylistItem.
     */
    public void queueVideoByKey(String deviceName, Object o);
    public void queueNextVideoByKey(String deviceName, Object o);
    public void loadVideoByKey(String deviceName, Object o);
    public void connectToDevice(CastDeviceApi device);
    public CastPlayerState getCastPlayerState();
    public List<PlaylistItem> getPlaylist();
    /**
     * Matches by comparing against a PlaylistItem built from the id, so the result depends on
     * PlaylistItem.equals.
     */
    public boolean isEnqueued(String videoId);
    public void removeFromQueue(String videoId);
}
