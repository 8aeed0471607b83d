package com.jalnelin.cast.dlna;

import com.jalnelin.cast.CastDeviceApi;
import com.jalnelin.cast.core.CastMediaStatus;
import com.jalnelin.dlna.lib.upnp.device.VtnUpnpDevice;
import com.jalnelin.dlna.lib.upnp.device.action.helper.getter.GetPositionInfo;
import com.jalnelin.dlna.lib.upnp.device.action.helper.getter.GetTransportInfo;

public class DlnaDevice implements CastDeviceApi {

    private final VtnUpnpDevice device;
    private final DlnaController controller;
    private boolean selected = false;
    private boolean playing = false;
    private CastMediaStatus stats = new CastMediaStatus();

    public DlnaDevice(VtnUpnpDevice device, DlnaController controller) {
        this.device = device;
        this.controller = controller;
    }

    @Override
    public String getDeviceId() {
        // The UDN is the id when present, otherwise the device URL.
        return device.getUDN() != null ? device.getUDN() : device.getUrl();
    }

    @Override
    public String getIconUrl(int width, int height) {
        return device.getIconUrl(width, height);
    }

    @Override
    public void connectAndPlay(String mediaUrl, String title) {
        // A fresh status per play, so the duration and position of the previous media are not
        // reported.
        stats = new CastMediaStatus();
        device.play(mediaUrl);
    }

    @Override
    public boolean isInPlayState() {
        return playing;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String getFriendlyName() {
        return device.getFriendlyName();
    }

    @Override
    public CastMediaStatus getStats() {
        // asks the renderer for its state; the answers update what the next poll gets
        device.execute(new GetTransportInfo(device) {
            @Override
            public void received(GetTransportInfo action) {
                String state = action.getCurrentTransportState();
                boolean prevPlaying = playing;
                // Transitioning and paused count as playing. Only a change from playing to any
                // other state is reported, and only once.
                playing = "PLAYING".equals(state) || "TRANSITIONING".equals(state) || "PAUSED_PLAYBACK".equals(state);
                if (!playing && prevPlaying) {
                    controller.playerStateChanged();
                }
            }
        }, new GetPositionInfo(device) {
            @Override
            public void received(GetPositionInfo action) {
                stats.setContentId(action.getTrackURI());
                stats.setDuration(seconds(action.getTrackDuration()));
                stats.setPosition(seconds(action.getRelTime()));
            }
        });
        return stats;
    }

    /**
     * Parses "H:MM:SS" into seconds, dropping each field's fraction: "1:02:05.5" gives 3725. Null
     * or non-numeric text gives 0.
     */
    private static long seconds(String time) {
        long seconds = 0;
        try {
            for (String part : time.split(":")) {
                seconds = seconds * 60 + (long) Double.parseDouble(part);
            }
        } catch (RuntimeException e) {
            return 0;
        }
        return seconds;
    }
}
