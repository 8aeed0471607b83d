/*
 * Holds one icon entry from a device description: its mimetype, its URL, and its width and height
 * as ints converted from the element text. The parser in this package sets the fields directly and
 * callers read them through the getters.
 */
package com.jalnelin.dlna.lib.upnp.device.parse;

public abstract class VtnAbstractUpnpDeviceIcon {

    protected String mimetype;
    protected int width;
    protected int height;
    protected String url;

    public int getHeight() {
        return height;
    }

    public String getMimetype() {
        return mimetype;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }
}
