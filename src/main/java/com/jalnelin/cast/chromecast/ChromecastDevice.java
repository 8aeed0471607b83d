/*
 * Adapts one MediaRouter route and its Cast device to CastDeviceApi, passing connection, play
 * state and stats to the ChromecastController that created it.
 */
package com.jalnelin.cast.chromecast;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.jalnelin.cast.CastDeviceApi;
import com.jalnelin.cast.core.CastMediaStatus;

public class ChromecastDevice implements CastDeviceApi {

    private final MediaRouter.RouteInfo routeInfo;
    private final CastDevice castDevice;
    /**
     * Held only on this object. Nothing here ties it to the router's selected route.
     */
    private boolean selected = false;
    private final ChromecastController controller;

    public ChromecastDevice(MediaRouter.RouteInfo routeInfo, CastDevice castDevice, ChromecastController controller) {
        this.routeInfo = routeInfo;
        this.castDevice = castDevice;
        this.controller = controller;
    }

    @Override
    public String getDeviceId() {
        return castDevice.getDeviceId();
    }

    @Override
    public String getIconUrl(int width, int height) {
        // A missing icon shows up as a NullPointerException, and the method then returns null.
        try {
            return String.valueOf(castDevice.getIcon(width, height).getUrl());
        } catch(NullPointerException e) {
            return null;
        }
    }

    @Override
    public void connectAndPlay(String videoId, String playlist) {
        // videoId goes to the controller as the media URL and playlist as its title. The
        // controller is shared by all devices it created, so its play state and stats follow
        // whichever route it last connected.
        controller.selectRoute(routeInfo);
        controller.loadMedia(videoId, playlist);
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public String getFriendlyName() {
        try {
            return castDevice.getFriendlyName();
        } catch (NullPointerException  e) {
            // Fixed fallback name when reading the friendly name throws a NullPointerException.
            return "Chrome Cast";
        }
    }

    @Override
    public boolean isInPlayState() {
        return controller.isPlaying();
    }

    @Override
    public CastMediaStatus getStats() {
        return controller.getStats();
    }
}
