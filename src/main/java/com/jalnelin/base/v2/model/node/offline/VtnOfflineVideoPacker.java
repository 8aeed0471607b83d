/*
 * Fills the JSON record that VtnNodeOfflineVideo reads, using the same keys. It writes straight
 * into the object passed in, not into a copy, so the caller's object changes too. Each setter
 * swallows JSONException and returns this, so calls can be chained and the finished object read
 * back with getOfflineVideoNode.
 */
package com.jalnelin.base.v2.model.node.offline;

import com.jalnelin.base.v2.model.widget.data.video.VtnVideoMetaWidget;

import org.json.JSONException;
import org.json.JSONObject;

public class VtnOfflineVideoPacker {

    /**
     * Used only when the constructor gets null.
     */
    private JSONObject mObj = new JSONObject();

    public VtnOfflineVideoPacker(JSONObject node_video){
        if(node_video!=null) {
            mObj = node_video;
        }
    }

    public JSONObject getOfflineVideoNode(){ return mObj; }

    public VtnOfflineVideoPacker setWidget(VtnVideoMetaWidget widget) {
        try {
            // Stores the widget's JSON object. Instances that already cached the old widget keep
            // it.
            mObj.put("widget", widget.getWidgetJSONObject());
        } catch(JSONException ex) {}
        return this;
    }

    public VtnOfflineVideoPacker setDownloadId(long download_id) {
        try {
            mObj.put("download_id", download_id);
        } catch(JSONException ex) {}
        return this;
    }

    public VtnOfflineVideoPacker setLocalVideoPath(String path) {
        // A null path is skipped, so any stored path is kept.
        if(path != null) {
            try {
                mObj.put("local_video", path);
            } catch(JSONException ex) {}
        }
        return this;
    }

    public VtnOfflineVideoPacker setStatus(String status) {
        try {
            // Under org.json, putting a null value removes the key, so a null status clears it.
            mObj.put("status", status);
        } catch(JSONException ex) {}
        return this;
    }

    public VtnOfflineVideoPacker setDownloadPercent(int percent) {
        try {
            mObj.put("download_percent", percent);
        } catch(JSONException ex) {}
        return this;
    }

    public VtnOfflineVideoPacker setHeartBeatExpiry(long expiry) {
        try {
            mObj.put("dw_heartbeat_expiry", expiry);
        } catch(JSONException ex) {}
        return this;
    }

    public VtnOfflineVideoPacker setDownloadPauseFlag(boolean flag) {
        try {
            mObj.put("dw_user_paused", flag);
        } catch(JSONException ex) {}
        return this;
    }

    public VtnOfflineVideoPacker setLocalSubtitlePath(String lang_code,String path) {
        if(path != null) {
            try {
                // Uses the same key helper the reader uses, so paths saved here are found by
                // getLocalSubtitlePath.
                mObj.put(VtnNodeOfflineVideo.getVtnSubtitleLocalPath(lang_code), path);
            } catch(JSONException ex) {}
        }
        return this;
    }

    public VtnOfflineVideoPacker setSubtitleObject(JSONObject node_subtitle) {
        try {
            // A null argument removes the key, and readers then get a null subtitle list.
            mObj.put("subtitle_object", node_subtitle);
        } catch(JSONException ex) {}
        return this;
    }

}
