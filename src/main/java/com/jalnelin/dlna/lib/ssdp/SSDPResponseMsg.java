package com.jalnelin.dlna.lib.ssdp;

import java.net.DatagramPacket;

public class SSDPResponseMsg {

    public static boolean isSSDPResponseMsg(DatagramPacket packet) {
        // A search answer starts with the 200 OK line, compared ignoring case and padding.
        return SSDP.getStartLine(packet).trim().equalsIgnoreCase(SSDP.SL_OK);
    }
}
