/*
 * Concrete icon type that getIconUrl reads; all of its state is inherited.
 */
package com.jalnelin.dlna.lib.upnp.device;

import com.jalnelin.dlna.lib.upnp.device.parse.VtnAbstractUpnpDeviceIcon;

public class VtnUpnpDeviceIcon extends VtnAbstractUpnpDeviceIcon {

}
