/*
 * Describes the AVTransport SetAVTransportURI action, which sends a media URI and optional
 * metadata to one device. The URI and metadata are fixed when the object is built and copied into
 * a new argument map on each call, alongside instance 0.
 */
package com.jalnelin.dlna.lib.upnp.device.action.helper.setter;

import com.jalnelin.dlna.lib.upnp.device.VtnUpnpDevice;
import com.jalnelin.dlna.lib.upnp.device.VtnUpnpService;
import com.jalnelin.dlna.lib.upnp.device.action.ActionCallback;

import java.util.HashMap;

public class SetAVTransportURI extends ActionCallback {

    private VtnUpnpDevice device;
    private VtnUpnpService service;
    /**
     * This stays null until the constructor sets it, and a null uri passes straight through to the
     * argument map.
     */
    private String currentURI = null;
    private String currentURIMetaData = null;

    public SetAVTransportURI(VtnUpnpDevice device, String uri) {
                // Delegates with null metadata, so the CurrentURIMetaData key is still put in the
                // map, but with a null value.
                this(device, uri, null);
    }

    public SetAVTransportURI(VtnUpnpDevice device, String uri, String metadata) {
                super();
		this.device = device;
		this.service = device.findService("AVTransport");
		this.currentURI = uri;
		this.currentURIMetaData = metadata;
    }

    @Override
    protected VtnUpnpDevice getDevice() {
    	return device;
    }

    @Override
    protected VtnUpnpService getService() {
    	return service;
    }

    @Override
    protected String getActionName() {
    	return "SetAVTransportURI";
    }

    @Override
    protected HashMap<String, String> getAruguments() {
        // A new map is built on each call. HashMap accepts the null values that the two-argument
        // constructor leaves in place.
        HashMap<String, String> arguments = new HashMap<>();
        arguments.put("InstanceID", "0");
        arguments.put("CurrentURI", currentURI);
        arguments.put("CurrentURIMetaData", currentURIMetaData);
        return arguments;
    }

    @Override
    protected boolean showDumpLogs() {
        return true;
    }

    @Override
    protected String[] getCancelableActions() {
        return new String[] { this.getActionName(), "Play", "Pause", "Seek" };
    }
}
