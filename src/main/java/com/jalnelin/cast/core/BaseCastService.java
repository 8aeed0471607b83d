package com.jalnelin.cast.core;

import android.app.Service;

import app.device.PlayerLog;
import com.jalnelin.cast.CastControlApi;
import com.jalnelin.cast.CastDeviceApi;
import com.jalnelin.cast.chromecast.ChromecastController;

import java.util.HashMap;

public abstract class BaseCastService extends Service implements CastControlApi {

    protected static final String TAG = "VtnCastService";
    protected String JALNELIN_APP_KEY;
    protected CastDeviceApi mActiveDevice;
    protected HashMap<String, CastDeviceApi> mDevices = new HashMap<String, CastDeviceApi>();
    protected CastPlayerState mVtnCastPlayerState = new CastPlayerState();
    private CastSessionApi mChromecastController;

    @Override
    public void onCreate() {
        super.onCreate();
        mChromecastController = new ChromecastController(getApplicationContext(), this);
        mChromecastController.onCreate();
    }

    @Override
    public void onDestroy() {
        mChromecastController.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean isConnectedToCastDevice() {
        return mActiveDevice != null;
    }

    @Override
    public void connectToDevice(CastDeviceApi device) {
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
        mDevices.put(device.getDeviceId(), device);
        sendCastBroadcastMessage(getApplicationContext(), "MSG_DEVICE_ADDED");
    }

    @Override
    public void onCastDeviceRemoved(String deviceId) {
        CastDeviceApi device = mDevices.remove(deviceId);
        if (device != null && device == mActiveDevice) {
            mActiveDevice = null;
            mVtnCastPlayerState.setDeviceName(null);
        }
        sendCastBroadcastMessage(getApplicationContext(), "MSG_DEVICE_REMOVED");
    }

    protected void notifyCastDevicesCount() {
        PlayerLog.verbose(TAG, "Cast devices: " + mDevices.size());
        mChromecastController.resumeScan();
        sendCastBroadcastMessage(getApplicationContext(), "MSG_DEVICE_ADDED");
    }
}
