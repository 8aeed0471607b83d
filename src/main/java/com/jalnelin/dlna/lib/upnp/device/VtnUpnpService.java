/*
 * Concrete service type that findService and isRenderer search; its behaviour is inherited.
 */
package com.jalnelin.dlna.lib.upnp.device;

import com.jalnelin.dlna.lib.upnp.device.parse.VtnAbstractUpnpService;

public class VtnUpnpService extends VtnAbstractUpnpService{

    public VtnUpnpService(){

    }

}
