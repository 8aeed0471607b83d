package com.jalnelin.cast.core;

public class CastPlayerState {

    /**
     * Null while no device is active.
     */
    private String deviceName;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
