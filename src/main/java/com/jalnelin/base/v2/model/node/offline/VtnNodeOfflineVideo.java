/*
 * Reads a stored offline video record from a flat JSON object: status, download id, progress,
 * heartbeat expiry, pause flag and local file paths. VtnOfflineVideoPacker writes the same keys.
 * The video metadata and the subtitle list are kept as JSON text in "widget" and
 * "subtitle_object". They are parsed lazily and cached in the two fields, so later changes to
 * those keys are not seen by this instance. Title, id, language, poster and HLS checks all go
 * through the cached metadata widget.
 */
package com.jalnelin.base.v2.model.node.offline;

import android.content.Context;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.download.hls.VtnNodeDownloadData;
import com.jalnelin.base.v2.model.node.download.hls.VtnNodeDownloadSubtitle;
import com.jalnelin.base.v2.model.widget.data.video.VtnVideoMetaWidget;
import com.jalnelin.lib.VtnLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VtnNodeOfflineVideo extends VtnBaseNode {
    /**
     * Set on the first call to getVtnVideoMetaWidget and reused after that.
     */
    private VtnVideoMetaWidget mVtnVideoMetaWidget = null;
    /**
     * Stays null until a call finds "subtitle_object" present.
     */
    private List<VtnNodeDownloadSubtitle> mSubtitleList = null;

    public VtnNodeOfflineVideo(JSONObject obj) {
        super(obj);
    }

    /**
     * The key scheme shared with the packer. For example, "en" becomes "subtitle_local_path_en".
     */
    public static String getVtnSubtitleLocalPath(String lang_code) {
        return "subtitle_local_path_"+lang_code;
    }

    public String getStatus() {
        return getObj().optString("status", "");
    }

    public long getDownloadId() {
        // -1 means no download id has been stored.
        return getObj().optLong("download_id", -1);
    }

    public VtnVideoMetaWidget getVtnVideoMetaWidget() {
        if (mVtnVideoMetaWidget != null) {
            return mVtnVideoMetaWidget;
        }
        // optString returns the value's text form. A JSONObject stored by the packer therefore
        // comes back as JSON text and is parsed again here.
        String widget_str = getObj().optString("widget", "");
        JSONObject widget_obj = null;
        try {
            widget_obj = new JSONObject(widget_str);
        } catch (JSONException ex) {
        }
        // If parsing fails, an empty object is used, so callers always get a widget instead of
        // null.
        if (widget_obj == null) {
            widget_obj = new JSONObject();
        }
        mVtnVideoMetaWidget = new VtnVideoMetaWidget(widget_obj);
        return mVtnVideoMetaWidget;
    }

    public String getVideoId() {
        return getVtnVideoMetaWidget().getVideoId();
    }

    public String getTitle() {
        return getVtnVideoMetaWidget().getTitle();
    }

    public String getVideoLanguage(){
        return getVtnVideoMetaWidget().getVideoLanguage();
    }

    public String getPosterURL(Context ctx) {
        return getVtnVideoMetaWidget().getThumbLocation();
    }

    public String getLocalVideoPath() {
        return getObj().optString("local_video", "");
    }

    /**
     * -1 means no progress has been recorded.
     */
    public int getDownloadPercent() {
        return getObj().optInt("download_percent", -1);
    }

    public long getDownloadHeartbeatExpiry() {
        return getObj().optLong("dw_heartbeat_expiry", -1);
    }

    public boolean isDownloadPausedByUser() {
        return getObj().optBoolean("dw_user_paused", false);
    }

    public boolean isHlsMedia() {
        return getVtnVideoMetaWidget().getM3u8().getPath().length() > 0;
    }

    public boolean isDownloadHeartbeatFailed() {
        // A missing expiry reads as -1, which is always before the current time, so a record
        // without a heartbeat counts as failed.
        return getDownloadHeartbeatExpiry() < System.currentTimeMillis();
    }


    /**
     * Looks up the path under the per-language key, giving an empty string when none was saved.
     */
    public String getLocalSubtitlePath(String lang_code) {
        return getObj().optString(getVtnSubtitleLocalPath(lang_code), "");
    }

    public List<VtnNodeDownloadSubtitle> getSubtitleList() {
        if (mSubtitleList != null) {
            return mSubtitleList;
        }
        // Without "subtitle_object", nothing is cached and null is returned, so each later call
        // checks the key again.
        if (getObj().has("subtitle_object")) {
            String widget_str = getObj().optString("subtitle_object", "");
            JSONObject widget_obj = null;
            try {
                widget_obj = new JSONObject(widget_str);
            } catch (JSONException ex) {
            }
            if (widget_obj == null) {
                widget_obj = new JSONObject();
            }
            mSubtitleList = VtnNodeDownloadData.buildSubtitleNodeList(widget_obj);
        }
        return mSubtitleList;
    }

    public String getDefaultLocalSubtitleCode() {
        List<VtnNodeDownloadSubtitle> list = null;

        // HLS downloads take subtitles from the stored "subtitle_object". Other downloads use the
        // SRT list from the metadata widget. The call on the next line fills mSubtitleList before
        // it is read.
        if(getVtnVideoMetaWidget().isHlsDownloadType()){
            getSubtitleList();
            list = mSubtitleList;
        }
        else{
            list = getVtnVideoMetaWidget().getSubtitleSrtFileList();
        }

        if(list!=null) {
            String lang_code = "";
            for (int i = 0; i < list.size(); i++) {
                VtnNodeDownloadSubtitle node = list.get(i);
                // The first entry's code is taken, then replaced by any entry marked default, so
                // the last default wins. For example, [en, fr(default), de(default)] moves from
                // "en" to "fr" to "de". With no default, the first code stays. An empty list
                // returns an empty string; a null list returns null.
                if ("".equals(lang_code) || (node.isDefault())) {
                    lang_code = node.getLanguageCode();
                }
                VtnLog.logger("getDefaultLocalSubtitlePath: " + node.getLanguageCode() + " , " + getLocalSubtitlePath(lang_code));
            }
            return lang_code;
        }
        return null;
    }
}
