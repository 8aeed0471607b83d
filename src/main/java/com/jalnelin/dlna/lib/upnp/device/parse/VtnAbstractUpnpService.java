/*
 * Holds the type, id and control URL of one service from a device description. The parser in this
 * package sets the protected fields directly and callers read them through the getters.
 */
package com.jalnelin.dlna.lib.upnp.device.parse;

public abstract class VtnAbstractUpnpService {

    protected String serviceType;
    protected String serviceId;
    protected String controlURL;

    public String getControlURL() {
        return controlURL;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceType() {
        return serviceType;
    }
}
