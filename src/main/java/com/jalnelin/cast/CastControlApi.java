package com.jalnelin.cast;

import java.util.HashMap;

public interface CastControlApi {

    public HashMap<String, CastDeviceApi> getCastDevices();
    public boolean isConnectedToCastDevice();
    public void queueVideoByKey(String deviceName, Object o);
    public void queueNextVideoByKey(String deviceName, Object o);
    public void loadVideoByKey(String deviceName, Object o);
}
