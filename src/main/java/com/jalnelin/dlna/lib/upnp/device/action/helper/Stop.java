/*
 * Describes the AVTransport Stop action for a device. It hands its device, service, name and
 * arguments to ActionCallback the same way the Play helper does, but Stop takes only an InstanceID
 * argument.
 */
package com.jalnelin.dlna.lib.upnp.device.action.helper;

import com.jalnelin.dlna.lib.upnp.device.VtnUpnpDevice;
import com.jalnelin.dlna.lib.upnp.device.VtnUpnpService;
import com.jalnelin.dlna.lib.upnp.device.action.ActionCallback;

import java.util.HashMap;

public class Stop extends ActionCallback {

    private VtnUpnpDevice device;
    private VtnUpnpService service;

    public Stop(VtnUpnpDevice device) {
                super();
		this.device = device;
		// The service is resolved once in the constructor and reused for every later call.
		this.service = device.findService("AVTransport");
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
    	return "Stop";
    }

    @Override
    protected HashMap<String,String> getAruguments() {
    	HashMap<String,String> arguments = new HashMap<>();
    	// Stop takes no speed, so instance 0 is the only argument sent.
    	arguments.put ("InstanceID", "0");
    	return arguments;
    }

    @Override
    protected String[] getCancelableActions() {
        // Unlike Play, this helper does not override showDumpLogs, so it keeps whatever the base
        // class returns for it.
        return new String[] { this.getActionName(), "Play", "Pause", "Seek" };
    }
}
