/*
 * One discoverable cast target for the UI: its id, icon and name, a selection flag, play state,
 * stats, and a call that connects and starts media.
 */
package com.jalnelin.cast;

import com.jalnelin.cast.core.CastMediaStatus;

public interface CastDeviceApi {
    public String getDeviceId();
    public String getIconUrl(int width, int height);
    public void connectAndPlay(String videoId, String playlistId);
    public boolean isInPlayState();
    public boolean isSelected();
    public void setSelected(boolean selected);
    public String getFriendlyName();
    public CastMediaStatus getStats();
}
