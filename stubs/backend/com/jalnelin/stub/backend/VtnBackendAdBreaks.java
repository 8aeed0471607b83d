/*
 * Stand-in for a live ad-break service, part of VtnBackendStub: the ad-marker JSON the player polls
 * (/player/admarker/<key>.json) and a socket.io server (protocol 4 over engine.io 3, long-polling only, namespace "/")
 * that sends the player a "sys_command" when an ad break of its video starts or ends. Breaks start and end by
 * adBreak(key, on), as an operator would; connections and the commands sent are recorded with the player's pings.
 */
package com.jalnelin.stub.backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

final class VtnBackendAdBreaks {

    private final VtnBackendPlayer mPlayer;
    private final Set<String> mBreaks = new HashSet<>();
    private final Map<String, LinkedBlockingQueue<String>> mSessions = new HashMap<>();
    private final Map<String, String> mSessionVideo = new HashMap<>();

    VtnBackendAdBreaks(VtnBackendPlayer player) {
        mPlayer = player;
    }

    /** The ad-break plugins of a video with "adbreak" in the catalogue: the live ad tag with its marker poll, and the cue points' socket. */
    static void plugins(VtnBackendStub stub, JSONObject video, JSONObject plugins) throws Exception {
        String key = video.optString("key");
        JSONObject tag = new JSONObject().put("source", stub.url("/player/vast/" + key + "_inline.xml")).put("retry", 1)
                .put("poll", new JSONObject().put("url", stub.url("/player/admarker/" + key + ".json")).put("interval", 10));
        plugins.getJSONObject("adPlugin").getJSONArray("metadata").getJSONObject(0).getJSONObject("params")
                .getJSONObject("ads").put("adbreak", new JSONObject().put("tags", new JSONArray().put(tag)));
        String settings = new JSONObject().put("adBreakNotificationURI", stub.url("/?video=" + key))
                .put("adBreakRequest", tag.getString("source")).put("videoID", video.optLong("id")).toString();
        plugins.put("cuePoints", new JSONObject().put("metadata", new JSONArray().put(new JSONObject().put("params",
                new JSONObject().put("settings", Base64.getEncoder().encodeToString(settings.getBytes(StandardCharsets.UTF_8)))))));
    }

    /** Starts or ends the video's ad break: the marker says so and each socket of the video gets a sys_command. */
    synchronized void adBreak(String key, boolean on) throws Exception {
        if (on) {
            mBreaks.add(key);
        } else {
            mBreaks.remove(key);
        }
        String command = new JSONArray().put("sys_command").put(new JSONObject().put("command", on ? "ad_break_start" : "ad_break_end")
                .put("video", key)).toString();
        for (Map.Entry<String, String> session : mSessionVideo.entrySet()) {
            if (session.getValue().equals(key)) {
                mSessions.get(session.getKey()).add("42" + command);
            }
        }
    }

    /** The marker of the video: its break, over the stream's segments (media sequence 0 on). */
    synchronized JSONObject marker(String key) throws Exception {
        JSONArray sequence = new JSONArray();
        for (int i = 0; i < VtnBackendPlayer.CLIP_SECONDS / 10; i++) {
            sequence.put(i);
        }
        boolean on = mBreaks.contains(key);
        return new JSONObject().put("ad_status", on).put("ad_break_duration", on ? 10 : 0).put("program_date_time", "")
                .put("prefetch_ad", false).put("ad_sequence", on ? sequence : new JSONArray());
    }

    /** An engine.io long-polling request: the handshake (with the socket.io connect), a poll, or the client's packets. */
    void socket(HttpExchange exchange, Map<String, String> query, String body) throws Exception {
        String sid = query.get("sid");
        StringBuilder payload = new StringBuilder();
        if (sid == null) {
            sid = UUID.randomUUID().toString();
            LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>();
            queue.add("40");
            synchronized (this) {
                mSessions.put(sid, queue);
                mSessionVideo.put(sid, query.getOrDefault("video", ""));
            }
            mPlayer.record("socket_connect " + query.getOrDefault("video", ""));
            packet(payload, "0" + new JSONObject().put("sid", sid).put("upgrades", new JSONArray())
                    .put("pingInterval", 25000).put("pingTimeout", 60000));
        } else if ("POST".equals(exchange.getRequestMethod())) {
            LinkedBlockingQueue<String> queue;
            synchronized (this) {
                queue = mSessions.get(sid);
            }
            // Here only a payload ending in a ping gets an answer, a pong queued for the next
            // poll. Unlike a socket.io server, all other client packets are ignored.
            if (queue != null && body.endsWith(":2")) {
                queue.add("3"); // pong
            }
            payload.append("ok");
        } else {
            LinkedBlockingQueue<String> queue;
            synchronized (this) {
                queue = mSessions.get(sid);
            }
            String packet;
            try {
                // Here an unknown sid gets a close packet with status 200. An engine.io server
                // answers it with HTTP 400 and error code 1.
                packet = queue == null ? "1" : queue.poll(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) { // the stand-in is stopping: close the socket
                packet = "1";
            }
            packet(payload, packet == null ? "6" : packet);
            if (packet != null && packet.startsWith("42")) {
                mPlayer.record("socket_" + new JSONArray(packet.substring(2)).getJSONObject(1).optString("command") + " "
                        + mSessionVideo.get(sid));
            }
        }
        byte[] bytes = payload.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static void packet(StringBuilder payload, String packet) {
        payload.append(packet.length()).append(':').append(packet);
    }
}
