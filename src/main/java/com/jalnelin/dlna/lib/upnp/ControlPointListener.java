/*
 * Callbacks for devices found or lost during ControlPoint discovery.
 */
package com.jalnelin.dlna.lib.upnp;

import com.jalnelin.dlna.lib.upnp.device.VtnUpnpDevice;

public interface ControlPointListener {
    void onDeviceAdd(VtnUpnpDevice device);
    void onDeviceRemove(VtnUpnpDevice device);
}
