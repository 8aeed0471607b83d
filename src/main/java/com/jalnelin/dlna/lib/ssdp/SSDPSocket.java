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
        InetAddress groupAddress = InetAddress.getByName(SSDP.ADDRESS);
        mSSDPMulticastGroup = new InetSocketAddress(groupAddress, SSDP.PORT);
        mSSDPSocket = new MulticastSocket(SSDP.PORT);
        mSSDPSocket.joinGroup(groupAddress);
    }

    public void send(String data) {
        byte[] bytes = data.getBytes();
        try {
            mSSDPSocket.send(new DatagramPacket(bytes, bytes.length, mSSDPMulticastGroup));
        } catch (IOException e) {
            PlayerLog.error(TAG, "send: " + e.getLocalizedMessage());
        }
    }

    public DatagramPacket receive() throws IOException {
        byte[] buf = new byte[1024];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        mSSDPSocket.receive(packet);
        return packet;
    }
}
