package com.jalnelin.dlna.lib.ssdp;

import app.device.PlayerLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketAddress;

public class SSDPSocket {

    private static final String TAG = SSDPSocket.class.getSimpleName();
    private final SocketAddress mSSDPMulticastGroup;
    private final MulticastSocket mSSDPSocket;

    public SSDPSocket() throws IOException {
        // searches go to the SSDP group; a host without a LAN (a test) names a unicast "address:port" instead
        String[] target = System.getProperty("vtn.ssdp.target", SSDP.ADDRESS + ":" + SSDP.PORT).split(":");
        // The value must be "host:port"; a missing port throws.
        InetAddress groupAddress = InetAddress.getByName(target[0]);
        mSSDPMulticastGroup = new InetSocketAddress(groupAddress, Integer.parseInt(target[1]));
        if (groupAddress.isMulticastAddress()) {
            // A multicast target binds port 1900 and joins the group so NOTIFYs are heard. A
            // unicast target uses any free port.
            mSSDPSocket = new MulticastSocket(SSDP.PORT);
            mSSDPSocket.joinGroup(groupAddress);
        } else {
            mSSDPSocket = new MulticastSocket();
        }
    }

    public void send(String data) {
        // Encoded with the platform default charset.
        byte[] bytes = data.getBytes();
        try {
            mSSDPSocket.send(new DatagramPacket(bytes, bytes.length, mSSDPMulticastGroup));
        } catch (IOException e) {
            PlayerLog.error(TAG, "send: " + e.getLocalizedMessage());
        }
    }

    public DatagramPacket receive() throws IOException {
        // Datagrams over 1024 bytes are cut to that size. A fresh buffer per call keeps earlier
        // packets intact.
        byte[] buf = new byte[1024];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        mSSDPSocket.receive(packet);
        return packet;
    }
}
