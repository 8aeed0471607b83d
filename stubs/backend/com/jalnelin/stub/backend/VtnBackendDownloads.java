/*
 * Stand-in for the download calls of the app's backend, part of VtnBackendStub: the download option of a video
 * whose catalogue entry has "download" ("hls" or "mp4"), its VideoMeta (expiry from "download_until" or a week),
 * the HLS media list of the player's stream (playlist, key, segments, subtitles), the download history,
 * kept per user in memory, and the route to the downloads page. The "mp4" file is the clip's first packed audio segment, which ExoPlayer sniffs.
 */
package com.jalnelin.stub.backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class VtnBackendDownloads {

    private final VtnBackendStub mStub;
    private final Map<String, Map<String, String>> mHistory = new LinkedHashMap<>();

    VtnBackendDownloads(VtnBackendStub stub, Map<String, VtnBackendStub.Api> apis, Map<String, VtnBackendStub.Page> pages) {
        mStub = stub;
        pages.put("downloads", new VtnBackendStub.Page("DOWNLOAD_HISTORY_PAGE", null, (id, params) ->
                VtnBackendStub.pageData("Downloads", new JSONArray()))); // the app lists its own downloads
        apis.put("/api/download/meta", this::meta);
        apis.put("/api/download/history/add", params -> history(params, "add"));
        apis.put("/api/download/history/update", params -> history(params, "update"));
        apis.put("/api/download/history/delete", params -> history(params, "delete"));
    }

    /** A user's download history: video id to "status percentage". */
    synchronized Map<String, String> historyOf(String userId) {
        return new LinkedHashMap<>(mHistory.getOrDefault(userId, new LinkedHashMap<>()));
    }

    /** The download option of a video page, for a video that can be downloaded. */
    void addTo(JSONObject data, JSONObject meta, JSONObject video) throws Exception {
        if (!video.has("download")) {
            return;
        }
        meta.put("canShowDownloadOptionYN", true);
        data.put("canShowVideoMeta", new JSONObject().put("url", mStub.dataUrl("/api/download/meta")))
                .put("canAddDownloadHistory", new JSONObject().put("url", mStub.dataUrl("/api/download/history/add")))
                .put("video_size_bytes", 20000)
                .put("video_resolutions", new JSONArray()
                        .put(new JSONObject().put("name", "720p").put("value", "720"))
                        .put(new JSONObject().put("name", "360p").put("value", "360")));
    }

    private JSONObject meta(Map<String, String> params) throws Exception {
        JSONObject video = mStub.video(params.get("video_id"));
        if (video == null || !video.has("download")) {
            return VtnBackendStub.error("Video not found");
        }
        String key = video.optString("key");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        long expiry = video.has("download_until") ? day.parse(video.optString("download_until")).getTime() / 1000
                : System.currentTimeMillis() / 1000 + 7 * 86400;
        JSONObject data = new JSONObject()
                .put("video_id", String.valueOf(video.optLong("id")))
                .put("video_name", video.optString("name"))
                .put("video_language", "English")
                .put("download_type", video.optString("download"))
                .put("video_location", mStub.url("/player/hls/" + key + "_0.aac"))
                .put("hls_media_m3u8", mStub.url("/download/hls/" + key))
                .put("thumb_location", mStub.image(video, ""))
                .put("video_expire_date", expiry)
                .put("labels", new JSONObject().put("video_expire_msg", "Available until "
                        + new SimpleDateFormat("d MMM yyyy", Locale.US).format(new Date(expiry * 1000))))
                .put("subtitle_srt", subtitles(key))
                .put("canUpdateDownloadHistory", new JSONObject().put("url", mStub.dataUrl("/api/download/history/update")))
                .put("canDeleteDownloadHistory", new JSONObject().put("url", mStub.dataUrl("/api/download/history/delete")));
        return VtnBackendStub.success(new JSONObject().put("widgets", new JSONArray().put(VtnBackendStub.widget("VideoMeta", data))));
    }

    private synchronized JSONObject history(Map<String, String> params, String call) throws Exception {
        String videoId = params.getOrDefault("video_id", "");
        if (mStub.video(videoId) == null) {
            return VtnBackendStub.error("Video not found");
        }
        Map<String, String> history = mHistory.computeIfAbsent(VtnBackendStub.userId(params), k -> new LinkedHashMap<>());
        if ("delete".equals(call)) {
            history.remove(videoId);
        } else {
            history.put(videoId, params.getOrDefault("status", "") + " " + params.getOrDefault("percentage_of_download", "0"));
        }
        return VtnBackendStub.success(new JSONObject().put("message", "Download history " + call));
    }

    /** The media list (answered bare, as the app reads it) and the AES key of a video's stream; false for other paths. */
    boolean handle(HttpExchange exchange, String path) throws Exception {
        String[] parts = path.split("/"); // "", "download", "hls" or "key", video key
        JSONObject video = null;
        for (JSONObject each : mStub.videos()) {
            video = (parts.length == 4 && each.optString("key").equals(parts[3])) ? each : video;
        }
        if (video == null || !"download".equals(parts[1])) {
            return false;
        }
        String key = video.optString("key");
        byte[] body;
        if ("key".equals(parts[2])) {
            body = Arrays.copyOf(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
        } else {
            JSONArray ts = new JSONArray();
            for (int i = 0; i < VtnBackendPlayer.CLIP_SECONDS / 10; i++) {
                ts.put(new JSONObject().put("name", key + "_" + i + ".aac").put("path", mStub.url("/player/hls/" + key + "_" + i + ".aac")));
            }
            body = new JSONObject().put("hls_media", new JSONObject()
                    .put("m3u8", new JSONObject().put("name", key + ".m3u8").put("path", mStub.url("/player/hls/" + key + ".m3u8")))
                    .put("hls_key", new JSONObject().put("name", key + ".key").put("path", mStub.url("/download/key/" + key)))
                    .put("ts", ts)
                    .put("subtitle_srt", subtitles(key))).toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
        return true;
    }

    private JSONObject subtitles(String key) throws Exception {
        return new JSONObject().put("languages", new JSONArray().put(new JSONObject().put("code", "en")
                .put("language", "English").put("default", true).put("file", mStub.url("/player/sub/" + key + ".srt"))));
    }
}
