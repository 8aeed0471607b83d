package com.jalnelin.cast.core;

import android.app.Service;

import app.device.PlayerLog;
import com.jalnelin.cast.CastControlApi;
import com.jalnelin.cast.CastDeviceApi;
import com.jalnelin.cast.chromecast.ChromecastController;
import com.jalnelin.cast.dlna.DlnaController;

import java.util.HashMap;

/**
 * Keeps the devices from the Chromecast and DLNA controllers, keyed by device id, and the active
 * one. Every change is broadcast as a message string.
 */
public abstract class BaseCastService extends Service implements CastControlApi {

    protected static final String TAG = "VtnCastService";
    protected String JALNELIN_APP_KEY;
    protected CastDeviceApi mActiveDevice;
    protected HashMap<String, CastDeviceApi> mDevices = new HashMap<String, CastDeviceApi>();
    protected CastPlayerState mVtnCastPlayerState = new CastPlayerState();
    private CastSessionApi mChromecastController;
    private CastSessionApi mDlnaController;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both controllers start here and stop in onDestroy before the service itself.
        mChromecastController = new ChromecastController(getApplicationContext(), this);
        mChromecastController.onCreate();
        mDlnaController = new DlnaController(getApplicationContext(), this);
        mDlnaController.onCreate();
    }

    @Override
    public void onDestroy() {
        mChromecastController.onDestroy();
        mDlnaController.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean isConnectedToCastDevice() {
        return mActiveDevice != null;
    }

    @Override
    public void connectToDevice(CastDeviceApi device) {
        // Only one device is selected at a time, so the previous one is deselected first. The
        // device must not be null.
        if (mActiveDevice != null) {
            mActiveDevice.setSelected(false);
        }
        mActiveDevice = device;
        mActiveDevice.setSelected(true);
        mVtnCastPlayerState.setDeviceName(device.getFriendlyName());
        PlayerLog.verbose(TAG, "connectToDevice: " + device.getFriendlyName());
        sendCastBroadcastMessage(getApplicationContext(), "MSG_PLAYER_STATE_CHANGED");
    }

    @Override
    public void onCastDeviceAdded(CastDeviceApi device) {
        // A device reported again under the same id replaces the earlier entry.
        mDevices.put(device.getDeviceId(), device);
        sendCastBroadcastMessage(getApplicationContext(), "MSG_DEVICE_ADDED");
        notifyCastDevicesCount();
    }

    @Override
    public void onCastDeviceRemoved(String deviceId) {
        CastDeviceApi device = mDevices.remove(deviceId);
        // The check is by identity: only the object that is active is cleared, and the player
        // state drops its name.
        if (device != null && device == mActiveDevice) {
            mActiveDevice = null;
            mVtnCastPlayerState.setDeviceName(null);
        }
        sendCastBroadcastMessage(getApplicationContext(), "MSG_DEVICE_REMOVED");
        notifyCastDevicesCount();
    }

    protected void notifyCastDevicesCount() {
        PlayerLog.verbose(TAG, "Cast devices: " + mDevices.size());
        // Each count change asks both controllers to resume scanning. The broadcast then tells
        // whether any device is left.
        mChromecastController.resumeScan();
        mDlnaController.resumeScan();
        sendCastBroadcastMessage(getApplicationContext(),
                mDevices.isEmpty() ? "MSG_NO_CAST_DEVICE_ON_NETOWRK" : "MSG_CAST_DEVICE_AVAILABLE");
    }
}
