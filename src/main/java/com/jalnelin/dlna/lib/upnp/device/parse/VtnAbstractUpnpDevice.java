/*
 * Holds the values read from a UPnP device description, grouped as in the XML: root attributes and
 * spec version, then the device element's text values, its icons and its services. The fields are
 * protected, so the parser in this package fills them directly, and only a few getters are public.
 * A listener is kept for device announcements, with a no-op fallback.
 */
package com.jalnelin.dlna.lib.upnp.device.parse;

import com.jalnelin.dlna.lib.upnp.ControlPointListener;
import com.jalnelin.dlna.lib.upnp.device.VtnUpnpDevice;
import com.jalnelin.dlna.lib.upnp.device.VtnUpnpDeviceIcon;
import com.jalnelin.dlna.lib.upnp.device.VtnUpnpService;

import java.util.ArrayList;

public abstract class VtnAbstractUpnpDevice {

    /**
     * This may stay null; getListener supplies a fallback in that case.
     */
    protected ControlPointListener mListener;

    //<root>
    protected String xmlns;
    protected String configId;
    protected String URLBase;

    /**
     * Both parts are kept as the exact strings read from the major and minor elements, with no
     * number check.
     */
    protected String specVersion_major;
    protected String specVersion_minor;

    //<device>
    protected String deviceType;
    protected String friendlyName;
    protected String manufacturer;
    protected String manufacturerURL;
    protected String modelDescription;
    protected String modelName;
    protected String modelNumber;
    protected String modelURL;
    protected String serialNumber;
    protected String UDN;
    protected String UPC;
    protected String presentationURL;

    /**
     * Both lists are created empty with the object, so the parser can append without a null check.
     * The getter hands out this live list rather than a copy.
     */
    protected ArrayList<VtnUpnpDeviceIcon> iconList = new ArrayList<>();
    protected ArrayList<VtnUpnpService> serviceList = new ArrayList<>();

    public String getFriendlyName() {
        return friendlyName;
    }

    public ArrayList<VtnUpnpDeviceIcon> getIconList() {
        return iconList;
    }

    protected ControlPointListener getListener() {
        // A no-op listener is created on the first call when none is set, so the parser's
        // onDeviceAdd call works without a registered listener. The same instance is returned on
        // later calls.
        if (this.mListener == null) {
            this.mListener = new ControlPointListener() {
                @Override
                public void  onDeviceAdd(VtnUpnpDevice device) {}
                @Override
                public void onDeviceRemove(VtnUpnpDevice device) {}
            };
        }
        return this.mListener;
    }

    public String getUDN() {
        return this.UDN;
    }
}
