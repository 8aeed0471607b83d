package com.jalnelin.cast.api;

import android.content.Context;

import com.jalnelin.cast.CastDeviceApi;

/**
 * Notices from the cast layer; a removal carries only the device id.
 */
public interface CastController {
    public CastDeviceApi getActiveDevice();
    public void playerStateChanged();
    public void sendCastBroadcastMessage(Context context, String message);
    public void onCastDeviceAdded(CastDeviceApi device);
    public void onCastDeviceRemoved(String deviceId);
}
