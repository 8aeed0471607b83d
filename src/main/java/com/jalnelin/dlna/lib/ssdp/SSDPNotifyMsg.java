package com.jalnelin.dlna.lib.ssdp;

import java.net.DatagramPacket;

public class SSDPNotifyMsg {

    public static boolean isSSDPNotifyMsg(DatagramPacket packet) {
        return SSDP.getStartLine(packet).trim().equalsIgnoreCase(SSDP.SL_NOTIFY);
    }

    public static boolean isAlive(DatagramPacket packet) {
        // Compares the NTS header ignoring case. A packet without NTS gives false, since
        // equalsIgnoreCase(null) is false.
        return SSDP.NTS_ALIVE.equalsIgnoreCase(SSDP.parseHeaderValue(packet, "NTS"));
    }

    public static boolean isByeByte(DatagramPacket packet) {
        return SSDP.NTS_BYEBYE.equalsIgnoreCase(SSDP.parseHeaderValue(packet, "NTS"));
    }

    public static boolean isUpdate(DatagramPacket packet) {
        return SSDP.NTS_UPDATE.equalsIgnoreCase(SSDP.parseHeaderValue(packet, "NTS"));
    }
}
