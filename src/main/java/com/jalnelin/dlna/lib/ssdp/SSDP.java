package com.jalnelin.dlna.lib.ssdp;

import java.net.DatagramPacket;

public class SSDP {

    public static final String ADDRESS = "239.255.255.250";
    public static final int PORT = 1900;
    public static final String NEWLINE = "\r\n";

    public static final String SL_NOTIFY = "NOTIFY * HTTP/1.1";
    public static final String SL_MSEARCH = "M-SEARCH * HTTP/1.1";
    public static final String SL_OK = "HTTP/1.1 200 OK";

    public static final String NTS_ALIVE = "ssdp:alive";
    public static final String NTS_BYEBYE = "ssdp:byebye";
    public static final String NTS_UPDATE = "ssdp:update";

    public static String getData(DatagramPacket packet) {
        // Decodes only the received bytes, from offset for length, with the platform default
        // charset.
        return new String(packet.getData(), packet.getOffset(), packet.getLength());
    }

    public static String getStartLine(DatagramPacket packet) {
        String data = getData(packet);
        int end = data.indexOf(NEWLINE);
        // Without a CRLF the whole payload is the start line.
        return end < 0 ? data : data.substring(0, end);
    }

    public static String parseHeaderValue(DatagramPacket packet, String headerName) {
        return parseHeaderValue(getData(packet), headerName);
    }

    public static String parseHeaderValue(String content, String headerName) {
        for (String line : content.split(NEWLINE)) {
            int colon = line.indexOf(':');
            // Names match ignoring case and padding, and the first match wins. Lines starting with
            // ":" are skipped. Values are trimmed, and the result is null when absent.
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(headerName)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }
}
