/*
 * Picks a network interface to use: the first one that is up, is not loopback, has a name starting
 * with "wlan", and holds a non-IPv6 address. It returns null when none qualifies. Every
 * interface's display name is logged as it is scanned, including ones that are later skipped.
 */
package com.jalnelin.dlna.lib.util;

import app.device.PlayerLog;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;

public class VtnDlnaUtil {

    public static NetworkInterface getActiveNetworkInterface() throws IOException {
        Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
        for (NetworkInterface netint : Collections.list(nets)) {
            PlayerLog.debug(VtnDlnaUtil.class.getSimpleName(), netint.getDisplayName());

            if (netint.isLoopback() || !netint.isUp() || !netint.getName().startsWith("wlan")) continue;

            Enumeration<InetAddress> ias = netint.getInetAddresses();
            for (InetAddress ia : Collections.list(ias)) {
                // IPv6 addresses are passed over, so an interface with only IPv6 addresses is
                // never returned.
                if(ia instanceof Inet6Address) continue;
                if (ia instanceof Inet6Address && !ia.isReachable(3000)) continue;
                PlayerLog.debug(VtnDlnaUtil.class.getSimpleName(), "myip: "+String.format("ni: %s, ia: %s\n", netint, ia));
                return netint;
            }
        }
        return null;
    }
}
