/*
 * Stand-in for DLNA/UPnP devices on the home network (a TV as media renderer, a media server), on loopback.
 * It answers an SSDP M-SEARCH with one unicast reply per device to the sender, can say ssdp:byebye to it, serves
 * each device's description, and answers the renderer's AVTransport SOAP actions (SetAVTransportURI, Play, Stop,
 * GetTransportInfo, GetPositionInfo), keeping the transport state. A track's duration is read from its HLS
 * playlist (the sum of #EXTINF); its position runs on the clock while it plays, and it stops at the end.
 * SSDP listens on the address the tests' vtn.ssdp.target names (pom.xml).
 */
package com.jalnelin.stub.dlna;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VtnRendererStub {

    private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";

    private final HttpServer mHttp;
    private final DatagramSocket mSsdp;
    private final List<String[]> mDevices = new ArrayList<>(); // {friendly name, device type}
    private final List<String> mActions = Collections.synchronizedList(new ArrayList<>());
    private volatile SocketAddress mControlPoint;

    // the renderer's transport
    private String mUri;
    private String mState = "NO_MEDIA_PRESENT";
    private long mDurationMs;
    private long mStartedAt;

    private VtnRendererStub() throws IOException {
        String[] target = System.getProperty("vtn.ssdp.target", "127.0.0.1:1900").split(":");
        mSsdp = new DatagramSocket(new InetSocketAddress(target[0], Integer.parseInt(target[1])));
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mHttp.createContext("/", this::handle);
    }

    /** Starts the devices: each a name, the ones marked renderer with an AVTransport service. */
    public static VtnRendererStub start(String renderer, String mediaServer) throws IOException {
        VtnRendererStub stub = new VtnRendererStub();
        stub.mDevices.add(new String[]{renderer, "urn:schemas-upnp-org:device:MediaRenderer:1"});
        if (mediaServer != null) {
            stub.mDevices.add(new String[]{mediaServer, "urn:schemas-upnp-org:device:MediaServer:1"});
        }
        stub.mHttp.start();
        Thread ssdp = new Thread(stub::listen, "VtnRendererStub-ssdp");
        ssdp.setDaemon(true);
        ssdp.start();
        return stub;
    }

    public void stop() {
        mSsdp.close();
        mHttp.stop(0);
    }

    /** The AVTransport actions the renderer was asked for, e.g. "SetAVTransportURI http://...", "Play". */
    public List<String> actions() {
        synchronized (mActions) {
            return new ArrayList<>(mActions);
        }
    }

    public synchronized String transportState() {
        update();
        return mState;
    }

    public synchronized String currentUri() {
        return mUri;
    }

    /** The viewer presses Stop on the TV's remote. */
    public synchronized void pressStop() {
        mState = mUri == null ? "NO_MEDIA_PRESENT" : "STOPPED";
    }

    /** The device says ssdp:byebye, as when it is switched off. */
    public void byebye(int device) throws IOException {
        // Sent unicast to the last searcher only, where a UPnP device multicasts its byebye, as it
        // does its periodic ssdp:alive notices, which this stub never sends.
        send(message("NOTIFY * HTTP/1.1", device, "NT: " + mDevices.get(device)[1], "NTS: ssdp:byebye"), mControlPoint);
    }

    private void listen() {
        byte[] buf = new byte[2048];
        while (!mSsdp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                mSsdp.receive(packet);
                String msg = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                if (!msg.startsWith("M-SEARCH") || !msg.contains("ssdp:discover")) {
                    continue;
                }
                mControlPoint = packet.getSocketAddress();
                // Replies at once and ignores MX, where a UPnP device waits a random time of up to
                // MX seconds before replying.
                for (int i = 0; i < mDevices.size(); i++) {
                    String st = header(msg, "ST");
                    // Only ssdp:all and the device type match, where a UPnP device also answers
                    // upnp:rootdevice and its own uuid.
                    if ("ssdp:all".equals(st) || mDevices.get(i)[1].equals(st)) {
                        send(message("HTTP/1.1 200 OK", i, "ST: " + mDevices.get(i)[1], "EXT:"), mControlPoint);
                    }
                }
            } catch (IOException e) {
                // closed
            }
        }
    }

    private String message(String startLine, int device, String... lines) {
        StringBuilder msg = new StringBuilder(startLine).append("\r\n")
                .append("CACHE-CONTROL: max-age=1800\r\n")
                .append("LOCATION: ").append(base(device)).append("/description.xml\r\n")
                .append("SERVER: Linux/5 UPnP/1.0 VtnRendererStub/1.0\r\n")
                .append("USN: uuid:vtn-device-").append(device).append("::").append(mDevices.get(device)[1]).append("\r\n");
        for (String line : lines) {
            msg.append(line).append("\r\n");
        }
        return msg.append("\r\n").toString();
    }

    private void send(String msg, SocketAddress to) throws IOException {
        byte[] bytes = msg.getBytes(StandardCharsets.UTF_8);
        mSsdp.send(new DatagramPacket(bytes, bytes.length, to));
    }

    private String base(int device) {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort() + "/device/" + device;
    }

    private static String header(String msg, String name) {
        for (String line : msg.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/"); // "", "device", <n>, <file>
        int device = Integer.parseInt(path[2]);
        int status = 200;
        String body;
        if ("description.xml".equals(path[3])) {
            body = description(device);
        } else {
            String request = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String action = exchange.getRequestHeaders().getFirst("SOAPACTION").replaceAll(".*#|\"", "");
            body = soap(action, request);
            status = body.contains("<s:Fault>") ? 500 : 200;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String description(int device) {
        String[] d = mDevices.get(device);
        boolean renderer = d[1].contains("MediaRenderer");
        String service = renderer ? AV_TRANSPORT : "urn:schemas-upnp-org:service:ContentDirectory:1";
        String serviceId = renderer ? "urn:upnp-org:serviceId:AVTransport" : "urn:upnp-org:serviceId:ContentDirectory";
        return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion>"
                + "<device><deviceType>" + d[1] + "</deviceType><friendlyName>" + d[0] + "</friendlyName>"
                + "<manufacturer>Vtn</manufacturer><modelName>Stand-in</modelName><UDN>uuid:vtn-device-" + device + "</UDN>"
                + "<serviceList><service><serviceType>" + service + "</serviceType><serviceId>" + serviceId + "</serviceId>"
                + "<SCPDURL>/device/" + device + "/scpd.xml</SCPDURL><controlURL>/device/" + device + "/control</controlURL>"
                + "<eventSubURL>/device/" + device + "/event</eventSubURL></service></serviceList></device></root>";
    }

    private synchronized String soap(String action, String request) {
        update();
        String out = "";
        // InstanceID is never read, so any value acts on this one transport, where a renderer
        // rejects an instance it does not have.
        if ("SetAVTransportURI".equals(action)) {
            String uri = arg(request, "CurrentURI");
            long duration = hlsDuration(uri);
            if (duration < 0) {
                return fault(716, "Resource not found");
            }
            mActions.add(action + " " + uri);
            mUri = uri;
            mDurationMs = duration;
            mState = "STOPPED";
        } else if ("Play".equals(action)) {
            if (mUri == null) {
                return fault(701, "Transition not available");
            }
            mActions.add(action);
            if (!"PLAYING".equals(mState)) {
                mStartedAt = System.currentTimeMillis();
            }
            mState = "PLAYING";
        } else if ("Stop".equals(action)) {
            mActions.add(action);
            mState = mUri == null ? "NO_MEDIA_PRESENT" : "STOPPED";
        } else if ("GetTransportInfo".equals(action)) {
            out = "<CurrentTransportState>" + mState + "</CurrentTransportState>"
                    + "<CurrentTransportStatus>OK</CurrentTransportStatus><CurrentSpeed>1</CurrentSpeed>";
        } else if ("GetPositionInfo".equals(action)) {
            long position = "PLAYING".equals(mState) ? System.currentTimeMillis() - mStartedAt : 0;
            out = "<Track>" + (mUri == null ? 0 : 1) + "</Track><TrackDuration>" + time(mDurationMs) + "</TrackDuration>"
                    + "<TrackMetaData></TrackMetaData><TrackURI>" + (mUri == null ? "" : escape(mUri)) + "</TrackURI>"
                    + "<RelTime>" + time(position) + "</RelTime><AbsTime>" + time(position) + "</AbsTime>"
                    + "<RelCount>2147483647</RelCount><AbsCount>2147483647</AbsCount>";
        } else {
            return fault(401, "Invalid Action");
        }
        return envelope("<u:" + action + "Response xmlns:u=\"" + AV_TRANSPORT + "\">" + out + "</u:" + action + "Response>");
    }

    /** The track ends when its time is up. */
    private void update() {
        if ("PLAYING".equals(mState) && System.currentTimeMillis() - mStartedAt >= mDurationMs) {
            mState = "STOPPED";
        }
    }

    /** The duration of an HLS playlist in ms (a master playlist's is its first variant's), -1 if it can't be fetched. */
    private static long hlsDuration(String uri) {
        try (InputStream in = new URL(uri).openStream()) {
            String m3u8 = new String(readAll(in), StandardCharsets.UTF_8);
            Matcher variant = Pattern.compile("#EXT-X-STREAM-INF:.*\n(.+)").matcher(m3u8);
            if (variant.find()) {
                return hlsDuration(new URL(new URL(uri), variant.group(1).trim()).toString());
            }
            Matcher m = Pattern.compile("#EXTINF:([0-9.]+)").matcher(m3u8);
            double seconds = 0;
            while (m.find()) {
                seconds += Double.parseDouble(m.group(1));
            }
            return (long) (seconds * 1000);
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    private static String arg(String request, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(request);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&") : null;
    }

    private static String fault(int code, String description) {
        return envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code + "</errorCode>"
                + "<errorDescription>" + description + "</errorDescription></UPnPError></detail></s:Fault>");
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + body + "</s:Body></s:Envelope>";
    }

    private static String time(long ms) {
        long s = ms / 1000;
        return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }
}
