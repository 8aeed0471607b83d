/*
 * Part of the backend stand-in (VtnBackendStub): the live page of each catalogue channel (its stream plays the
 * programme on now, as live HLS from VtnBackendPlayer) and its comments. The comments live in the Cloud Firestore
 * stand-in, one collection per channel, where this backend writes the catalogue's and each one posted.
 */
package com.jalnelin.stub.backend;

import com.google.firebase.firestore.FirebaseFirestore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

final class VtnBackendLive {

    static final String KEY = "live";
    private static final int COMMENTS_CHAR_LIMIT = 140;

    private final VtnBackendStub mStub;
    private final long mStart = System.currentTimeMillis();
    private int mComments;

    VtnBackendLive(VtnBackendStub stub) {
        mStub = stub;
        FirebaseFirestore.resetForTest(); // a fresh backend, a fresh database
        JSONArray channels = stub.mCatalogue.optJSONArray("channels");
        for (int i = 0; channels != null && i < channels.length(); i++) {
            JSONArray comments = channels.optJSONObject(i).optJSONArray("comments");
            for (int n = 0; comments != null && n < comments.length(); n++) {
                store(channels.optJSONObject(i), comments.optJSONObject(n).optString("user_name"),
                        comments.optJSONObject(n).optString("message"));
            }
        }
    }

    JSONObject channel(String id) {
        JSONArray channels = mStub.mCatalogue.optJSONArray("channels");
        for (int i = 0; channels != null && i < channels.length(); i++) {
            if (String.valueOf(channels.optJSONObject(i).optLong("id")).equals(id)) {
                return channels.optJSONObject(i);
            }
        }
        return null;
    }

    /** The channel whose stream key this is, as a live video for the player's playlist; null for another key. */
    JSONObject stream(String key) throws Exception {
        JSONObject channel = key.startsWith(KEY) ? channel(key.substring(KEY.length())) : null;
        return (channel == null) ? null : new JSONObject().put("id", channel.optLong("id")).put("key", key)
                .put("name", channel.optString("name")).put("description", "Live").put("live", true);
    }

    /** The first segment of the live window: one more every segment's length since this backend started. */
    int firstSegment(int segmentSeconds) {
        return (int) ((System.currentTimeMillis() - mStart) / 1000 / segmentSeconds);
    }

    /** The live page: the channel's programme on now, its stream (none when off air) and, for a signed-in user, the comment box. */
    JSONObject page(String id, Map<String, String> params) throws Exception {
        JSONObject channel = channel(id);
        JSONArray ids = channel.optJSONArray("videos");
        int slot = Math.max(1, channel.optInt("slot_minutes", 30));
        Calendar now = Calendar.getInstance();
        int index = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) / slot;
        JSONObject programme = (ids == null || ids.length() == 0) ? null : mStub.mVideos.get(ids.optLong(index % ids.length()));
        JSONObject data = new JSONObject()
                .put("video_id", channel.optLong("id"))
                .put("video_key", KEY + channel.optLong("id"))
                .put("video_name", (programme == null) ? channel.optString("name") : programme.optString("name"))
                .put("video_show_name", channel.optString("name"))
                .put("video_start_time_formatted", VtnBackendStub.clock(index * slot))
                .put("video_end_time_formatted", VtnBackendStub.clock((index + 1) * slot))
                .put("video_thumbnails", new JSONObject().put("16x9", new JSONObject()
                        .put("640", mStub.url("/img/channel" + id + ".png")).put("150", mStub.url("/img/channel" + id + ".png"))));
        JSONObject meta = new JSONObject().put("isLiveYN", true).put("isPlayingNowYN", programme != null)
                .put("canPlayVideoYN", programme != null);
        JSONObject user = mStub.user(VtnBackendStub.userId(params));
        JSONObject details = new JSONObject().put("video", new JSONObject().put("data", data).put("meta", meta))
                .put("comment_box", new JSONObject().put("actionURL", mStub.dataUrl("/api/comment/add"))
                        .put("firebase_cloudstore", new JSONObject().put("collection", collection(channel)))
                        .put("comments_char_limit", COMMENTS_CHAR_LIMIT))
                .put("user_details", new JSONObject().put("data", new JSONObject()
                        .put("user_id", (user == null) ? "" : user.optString("user_id"))
                        .put("user_name", (user == null) ? "" : user.optString("user_name"))));
        JSONObject widget = VtnBackendStub.widget("LiveVideoDetails", details)
                .put("meta", new JSONObject().put("canShowCommentBoxYN", user != null));
        return VtnBackendStub.pageData(channel.optString("name"), new JSONArray().put(widget));
    }

    /** Add comment (video_id, comments, user_name): a signed-in user's comment goes into the channel's collection. */
    JSONObject addComment(Map<String, String> params) throws Exception {
        JSONObject channel = channel(params.getOrDefault("video_id", ""));
        if (channel == null) {
            return VtnBackendStub.error("Channel not found");
        }
        if (mStub.user(VtnBackendStub.userId(params)) == null) {
            return VtnBackendStub.error("Login to comment");
        }
        String comment = params.getOrDefault("comments", "").trim();
        if (comment.isEmpty() || comment.length() > COMMENTS_CHAR_LIMIT) {
            return VtnBackendStub.error("Comment must be 1 to " + COMMENTS_CHAR_LIMIT + " characters");
        }
        store(channel, params.getOrDefault("user_name", ""), comment);
        return VtnBackendStub.success(new JSONObject().put("message", "Comment added"));
    }

    private synchronized void store(JSONObject channel, String userName, String message) {
        Date now = new Date();
        Map<String, Object> document = new HashMap<>();
        document.put("user_name", userName);
        document.put("message", message);
        document.put("timestamp", now.getTime() / 1000);
        document.put("time_formatted", new SimpleDateFormat("HH:mm").format(now));
        document.put("full_time_formatted", new SimpleDateFormat("d MMM yyyy, HH:mm").format(now));
        FirebaseFirestore.addTestDocument(collection(channel), String.format("c%06d", ++mComments), document);
    }

    private static String collection(JSONObject channel) {
        return "live-comments-" + channel.optLong("id");
    }
}
