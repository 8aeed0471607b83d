package com.jalnelin.player.playlist;

import app.device.VtnError;

public interface PlaylistListener {
    public void onLoaded(Playlist playlist);
    public void onError(VtnError vtnError);
}
