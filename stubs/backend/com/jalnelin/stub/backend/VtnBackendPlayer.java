/*
 * Stand-in for the player SDK's vendor servers, part of VtnBackendStub: the player config, the playlist of
 * each catalogue video (POST PLAYLIST_BASE_URL + video key), its small media made on request (an HLS stream
 * in three variants of packed ADTS audio frames, or a tiny MP4 for a video with "media": "mp4" in the catalogue, SRT subtitles, seek-thumbnail sprite and its SRT), and the tracking pings and view-tracker calls, which it records.
 * A video with "preroll", "midroll" or "postroll" in the catalogue gets VAST tags for those slots (see VtnBackendAds).
 */
package com.jalnelin.stub.backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class VtnBackendPlayer {

    /** Every clip is this long, in segments of SEGMENT_SECONDS. */
    static final int CLIP_SECONDS = 30;
    private static final int SEGMENT_SECONDS = 10;

    private final VtnBackendStub mStub;
    private final List<String> mPings = new ArrayList<>();
    final VtnBackendAdBreaks mAdBreaks = new VtnBackendAdBreaks(this);

    VtnBackendPlayer(VtnBackendStub stub) {
        mStub = stub;
    }

    /** The pings received, as "event video_key" in order, and the view tracker's calls, as "views call video_id". */
    synchronized List<String> pings() {
        return new ArrayList<>(mPings);
    }

    synchronized void record(String ping) {
        mPings.add(ping);
    }

    /** Answers a /player/ call; false when the path is not one. */
    boolean handle(HttpExchange exchange, String path, Map<String, String> params) throws Exception {
        if (path.startsWith("/player/views/")) {
            return views(exchange, path.substring(14), params);
        }
        String[] parts = path.split("/"); // "", "player", what, name
        if (parts.length != 4 || !"player".equals(parts[1])) {
            return false;
        }
        String name = parts[3];
        JSONObject video = byKey(name.replaceAll("\\..*|_.*", ""));
        byte[] body = null;
        String type = "text/plain";
        if ("config".equals(parts[2])) {
            String configId = params.getOrDefault("config_id", "");
            body = json(new JSONObject().put(configId, new JSONObject()
                    .put("PLAYLIST_BASE_URL", mStub.url("/player/playlist/"))
                    .put("PING_TXT_URL", mStub.url("/player/ping/txt"))
                    .put("EXPIRY_IN_SECS", 600)));
        } else if ("ping".equals(parts[2])) {
            synchronized (this) {
                mPings.add(name + " " + params.getOrDefault("v", ""));
            }
            body = new byte[0];
        } else if (video == null) {
            body = null;
        } else if ("admarker".equals(parts[2])) {
            body = json(mAdBreaks.marker(video.optString("key")));
        } else if ("vast".equals(parts[2])) {
            type = "application/xml";
            body = VtnBackendAds.vast(mStub, video, name.replaceAll(".*_|\\..*", ""));
        } else if ("playlist".equals(parts[2])) {
            body = json(playlist(video));
        } else if ("hls".equals(parts[2]) && name.endsWith(".m3u8")) {
            type = "application/x-mpegURL";
            body = (!name.contains("_") ? masterPlaylist(video) // the video's variants, then each one's segments
                    : mediaPlaylist(video, name.contains("_ad") ? SEGMENT_SECONDS : CLIP_SECONDS)).getBytes(StandardCharsets.UTF_8);
        } else if ("hls".equals(parts[2]) && name.endsWith(".aac")) {
            type = "audio/aac";
            body = adts(Integer.parseInt(name.replaceAll(".*_|\\..*", "")) * SEGMENT_SECONDS);
        } else if ("mp4".equals(parts[2])) {
            type = "video/mp4";
            body = mp4();
        } else if ("thumbs".equals(parts[2]) && name.endsWith(".srt")) {
            body = thumbSrt(video).getBytes(StandardCharsets.UTF_8);
        } else if ("thumbs".equals(parts[2])) {
            type = "image/png";
            body = sprite();
        } else if ("sub".equals(parts[2])) {
            body = srt(video).getBytes(StandardCharsets.UTF_8);
        }
        if (body == null) {
            body = json(new JSONObject().put("error", new JSONObject().put("type", "No such video")));
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(404, body.length);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        }
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
        return true;
    }

    /** The view tracker's calls: api/video (the video's data), api/api-activity and views/v1/video (a view). */
    private boolean views(HttpExchange exchange, String call, Map<String, String> params) throws Exception {
        String videoId = params.getOrDefault("video_id", "");
        if ("views/v1/video".equals(call)) {
            Long.parseLong(params.get("id")); // a view's session id is a whole number, else the call fails
        }
        synchronized (this) {
            mPings.add("views " + call + " " + videoId);
        }
        JSONObject answer = new JSONObject().put("status", "ok");
        for (JSONObject video : mStub.videos()) {
            if ("api/video".equals(call) && String.valueOf(video.optLong("id")).equals(videoId)) {
                answer.put("data", new JSONObject().put("id", videoId).put("title", video.optString("name")));
            }
        }
        byte[] body = json(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
        return true;
    }

    /** The URL of a tracking ping, recorded as "event video_key". */
    static String ping(VtnBackendStub stub, String event, String key) {
        return stub.url("/player/ping/" + event + "?v=" + key);
    }

    private JSONObject byKey(String key) throws Exception {
        for (JSONObject video : mStub.videos()) {
            if (video.optString("key").equals(key)) {
                return video;
            }
        }
        for (JSONObject movie : mStub.moviesOf(null, false)) {
            if (movie.optString("key").equals(key)) {
                return movie;
            }
        }
        return mStub.mLive.stream(key);
    }

    /** The playlist the SDK's ConfigParser reads: the media, its subtitles, player settings and trackers. */
    private JSONObject playlist(JSONObject video) throws Exception {
        String key = video.optString("key");
        boolean mp4 = "mp4".equals(video.optString("media"));
        JSONObject media = new JSONObject()
                .put("id", video.optLong("id"))
                .put("key", key)
                .put("title", video.optString("name"))
                .put("description", video.optString("description"))
                .put("duration", CLIP_SECONDS)
                .put("mimeType", mp4 ? "video/mp4" : "application/x-mpegURL")
                .put("deliveryType", video.optBoolean("live") ? "live" : "vod")
                .put("streamType", video.optBoolean("live") ? "live" : "vod")
                .put("mediaURL", mStub.url(mp4 ? "/player/mp4/" + key + ".mp4" : "/player/hls/" + key + ".m3u8"))
                .put("posterURL", mStub.url("/img/" + video.optLong("id") + "_l.png"))
                .put("video_aspect_ratio", "16:9").put("ratio_width", 16).put("ratio_height", 9)
                .put("tracks", new JSONArray().put(new JSONObject().put("type", "subtitles")
                        .put("data", new JSONObject().put("languages", new JSONArray().put(new JSONObject()
                                .put("code", "en").put("language", "English").put("mime", "text/srt").put("default", true)
                                .put("file", mStub.url("/player/sub/" + key + ".srt")))))));
        JSONObject events = new JSONObject();
        for (String event : new String[] { "start", "firstquartile", "midpoint", "thirdquartile", "complete",
                "pause", "resume", "error" }) {
            events.put(event, new JSONArray().put(ping(mStub, event, key)));
        }
        JSONObject playlist = new JSONObject()
                .put("media", media)
                .put("player_settings", new JSONObject().put("autoPlay", true).put("playContent", true))
                .put("plugins", new JSONObject().put("seek_thumb", new JSONObject().put("metadata", new JSONArray()
                        .put(new JSONObject().put("params", new JSONObject()
                                .put("srt_file", mStub.url("/player/thumbs/" + key + ".srt"))
                                .put("image_sprite", mStub.url("/player/thumbs/" + key + ".png"))))))
                        .put("tracker", new JSONObject().put("metadata", new JSONArray()
                        .put(new JSONObject().put("params", new JSONObject().put("events", events)))))
                        .put("allritiesPlugin", new JSONObject().put("metadata", new JSONArray().put(new JSONObject()
                                .put("params", new JSONObject().put("client_id", "venus").put("token", "views-" + key)
                                        .put("video_id", String.valueOf(video.optLong("id"))))))));
        if (video.has("preroll") || video.has("midroll") || video.has("postroll") || video.has("adbreak")) {
            playlist.getJSONObject("plugins").put("adPlugin", VtnBackendAds.plugin(mStub, video));
        }
        if (video.has("adbreak")) {
            VtnBackendAdBreaks.plugins(mStub, video, playlist.getJSONObject("plugins"));
        }
        return playlist;
    }

    /** The clip in three resolutions, each with its bandwidth; all of them play the same segments. */
    private static String masterPlaylist(JSONObject video) {
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n");
        for (int height : new int[] { 360, 720, 1080 }) {
            m3u8.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(height * 2000).append(",RESOLUTION=").append(height * 16 / 9)
                    .append("x").append(height).append("\n").append(video.optString("key")).append("_").append(height).append(".m3u8\n");
        }
        return m3u8.toString();
    }

    /** A live stream (no end, no type) is a window of the clip's length that moves on with time. */
    private String mediaPlaylist(JSONObject video, int seconds) {
        boolean live = video.optBoolean("live");
        int first = live ? mStub.mLive.firstSegment(SEGMENT_SECONDS) : 0;
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n" + (live ? "" : "#EXT-X-PLAYLIST-TYPE:VOD\n")
                + "#EXT-X-TARGETDURATION:").append(SEGMENT_SECONDS).append("\n#EXT-X-MEDIA-SEQUENCE:").append(first).append("\n");
        for (int i = first; i < first + seconds / SEGMENT_SECONDS; i++) {
            m3u8.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n")
                    .append(video.optString("key")).append("_").append(i).append(".aac\n");
        }
        return m3u8.append(live ? "" : "#EXT-X-ENDLIST\n").toString();
    }

    /**
     * A packed audio segment starting at the given second: the ID3 PRIV tag HLS asks for with the timestamp of its
     * first sample (90 kHz), then AAC-LC frames (44.1 kHz, stereo) in ADTS headers for SEGMENT_SECONDS.
     */
    private static byte[] adts(int start) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] owner = "com.apple.streaming.transportStreamTimestamp\0".getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[] { 'I', 'D', '3', 4, 0, 0, 0, 0, 0, (byte) (10 + owner.length + 8),
                'P', 'R', 'I', 'V', 0, 0, 0, (byte) (owner.length + 8), 0, 0 }, 0, 20);
        out.write(owner, 0, owner.length);
        long timestamp = start * 90000L;
        for (int i = 7; i >= 0; i--) {
            out.write((int) (timestamp >> (8 * i)));
        }
        int length = 7 + 6;
        for (int frame = 0; frame < SEGMENT_SECONDS * 44100 / 1024 + 1; frame++) {
            out.write(new byte[] { (byte) 0xFF, (byte) 0xF1, 0x50, (byte) (0x80 | (length >> 11)),
                    (byte) (length >> 3), (byte) (((length & 7) << 5) | 0x1F), (byte) 0xFC,
                    0x21, 0x10, 0x04, 0x60, (byte) 0x8C, 0x1C }, 0, length);
        }
        return out.toByteArray();
    }

    /** A tiny MP4 of the clip's length: its file type, then a movie header (time scale 1000) with no tracks. */
    private static byte[] mp4() {
        ByteBuffer mvhd = ByteBuffer.allocate(108).putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII))
                .putInt(0).putInt(0).putInt(0).putInt(1000).putInt(CLIP_SECONDS * 1000).putInt(0x10000).putShort((short) 0x100);
        mvhd.putInt(44, 0x10000).putInt(60, 0x10000).putInt(76, 0x40000000).putInt(104, 1); // unit matrix, next track id
        ByteBuffer file = ByteBuffer.allocate(24 + 8 + 108).putInt(24)
                .put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200).put("isommp41".getBytes(StandardCharsets.US_ASCII))
                .putInt(8 + 108).put("moov".getBytes(StandardCharsets.US_ASCII)).put(mvhd.array());
        return file.array();
    }

    /** The video's name, then its description, as two cues of the clip (apart: ExoPlayer 2.14 shows no cue that starts as one ends). */
    private static String srt(JSONObject video) {
        return "1\n00:00:00,000 --> 00:00:02,000\n" + video.optString("name") + "\n\n"
                + "2\n00:00:02,500 --> 00:00:05,000\n" + video.optString("description") + "\n";
    }

    /** One tile of the sprite per segment: its cue names the tile's region, as the player's SeekThumbInfo reads it. */
    private static String thumbSrt(JSONObject video) {
        StringBuilder srt = new StringBuilder();
        for (int i = 0; i < CLIP_SECONDS / SEGMENT_SECONDS; i++) {
            srt.append(i + 1).append("\n00:00:").append(String.format("%02d", i * SEGMENT_SECONDS)).append(",000 --> 00:00:")
                    .append(String.format("%02d", (i + 1) * SEGMENT_SECONDS - 1)).append(",999\n")
                    .append(video.optString("key")).append(".png#xywh=").append(i * 16).append(",0,16,9\n\n");
        }
        return srt.toString();
    }

    /** A sprite of one 16x9 tile per segment, each a plain colour. */
    private static byte[] sprite() throws Exception {
        BufferedImage image = new BufferedImage(16 * CLIP_SECONDS / SEGMENT_SECONDS, 9,
                BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < 9; y++) {
                image.setRGB(x, y, 0x404040 * (1 + x / 16));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] json(JSONObject object) {
        return object.toString().getBytes(StandardCharsets.UTF_8);
    }
}
