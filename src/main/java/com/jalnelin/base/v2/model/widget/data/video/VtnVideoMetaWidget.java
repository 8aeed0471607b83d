/*
 * Reads a downloadable video's metadata from a widget's data object: plain strings and numbers
 * with empty or zero defaults, a label message, location keys, download-history permissions, HLS
 * playlist details and subtitle languages. Nested objects such as "labels" and "hls_media" fall
 * back to empty objects so chained lookups do not start from null. The static subtitle builder is
 * shared by the instance getter and any caller holding subtitle JSON of its own.
 */
package com.jalnelin.base.v2.model.widget.data.video;

import com.jalnelin.base.v2.model.node.download.VtnNodeCanDeleteDownloadHistory;
import com.jalnelin.base.v2.model.node.download.VtnNodeCanUpdateDownloadHistory;
import com.jalnelin.base.v2.model.node.download.hls.VtnNodeDownloadM3u8;
import com.jalnelin.base.v2.model.node.download.hls.VtnNodeDownloadSubtitle;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnVideoMetaWidget extends VtnBaseWidget {

    public VtnVideoMetaWidget(JSONObject mWidget) {
        super(mWidget);
    }

    @Override
    public String getTitle() {
        // The title comes from "video_name" in data, not from the base widget's own title source.
        return getData().optString("video_name", "");
    }

    public String getVideoId() {
        return getData().optString("video_id", "");
    }

    public String getVideoLanguage() {
        return getData().optString("video_language", "");
    }

    public String getVideoLocation() {
        return getData().optString("video_location", "");
    }

    public String getThumbLocation() {
        return getData().optString("thumb_location", "");
    }

    public long getVideoExpireDate() {
        // Returns 0 when the key is missing or not numeric.
        return getData().optLong("video_expire_date", 0);
    }

    public String getDownloadType() {
        return getData().optString("download_type", "");
    }

    public String getHlsMediaM3U8() {
        return getData().optString("hls_media_m3u8", "");
    }

    public String getVideoExpireMessage() {
        return getLabels().optString("video_expire_msg", "");
    }

    /**
     * Falls back to an empty object so getVideoExpireMessage returns "" instead of failing when
     * "labels" is absent.
     */
    private JSONObject getLabels() {
        JSONObject mObject = getData().optJSONObject("labels");
        if(mObject == null)
            mObject = new JSONObject();

        return mObject;
    }

    public List<String> getVideoLocationKeys() {
        List<String> mVideoLocationKeys = new ArrayList<>();
        // The list keeps one entry per array slot: a JSON null becomes "", a number becomes its
        // text, so its size always matches the array length.
        JSONArray mArray = getData().optJSONArray("video_location_keys");
        if(mArray != null) {
            for(int i = 0; i<mArray.length(); i++)
                mVideoLocationKeys.add(mArray.optString(i, ""));
        }

        return mVideoLocationKeys;
    }

    public VtnNodeCanDeleteDownloadHistory canDeleteDownloadHistory() {
        // Passes null when the key is absent or not an object, since no empty-object fallback is
        // applied here or in the update getter below.
        return new VtnNodeCanDeleteDownloadHistory(getData().optJSONObject("canDeleteDownloadHistory"));
    }

    public VtnNodeCanUpdateDownloadHistory canUpdateDownloadHistory() {
        return new VtnNodeCanUpdateDownloadHistory(getData().optJSONObject("canUpdateDownloadHistory"));
    }

    /**
     * Empty fallback lets getM3u8 chain its lookup; the "m3u8" value itself may still be null.
     */
    private JSONObject getHlsMedia() {
        JSONObject mHlsMedia = getData().optJSONObject("hls_media");
        if(mHlsMedia == null)
            mHlsMedia = new JSONObject();
        return mHlsMedia;
    }

    public VtnNodeDownloadM3u8 getM3u8() {
        return new VtnNodeDownloadM3u8(getHlsMedia().optJSONObject("m3u8"));
    }

    /**
     * True only for the exact lowercase value "hls".
     */
    public boolean isHlsDownloadType() {
        return "hls".equals(getDownloadType());
    }

    public boolean hasSubtitleFile() {
        return (getData().has("subtitle_srt"));
    }

    public JSONObject getSubtitleObject() {
        return getJSONObjectDataItem("subtitle_srt");
    }

    public List<VtnNodeDownloadSubtitle> getSubtitleSrtFileList() {
        return buildSubtitleNodeList(getSubtitleObject());
    }

    /**
     * A null subtitle object or a missing "languages" array gives an empty list; array entries
     * that are not objects are passed on as null.
     */
    public static List<VtnNodeDownloadSubtitle> buildSubtitleNodeList(JSONObject mSubtitleObject) {
        List<VtnNodeDownloadSubtitle> mNodeList = new ArrayList<>();
        if(mSubtitleObject != null) {
            JSONArray mLanguageArray = mSubtitleObject.optJSONArray("languages");
            if(mLanguageArray != null) {
                for(int i =0; i<mLanguageArray.length(); i++)
                    mNodeList.add(new VtnNodeDownloadSubtitle(mLanguageArray.optJSONObject(i)));
            }
        }
        return mNodeList;
    }
}
