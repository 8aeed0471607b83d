/*
 * Reads a carousel video card from JSON: the poster, the live and free-trial flags, and the
 * free-trial button node. It points the title, URL and thumbnail keys at video-specific fields, so
 * the inherited video lookups read those fields.
 */
package com.jalnelin.base.v2.model.data.carousel;

import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.node.video.VtnNodeShowFreeTrailButton;

import org.json.JSONObject;

public class VtnCarouselVideoCard extends VtnVideoData {

    public VtnCarouselVideoCard(JSONObject data) {
        super(data);
    }


    public String getCarouselPoster16x9() {
        // Returns an empty string when the 16x9 object has no 640 entry.
        return this.getPosterDimenObj("16x9").optString("640", "");
    }

    public boolean    showFreeTrailButtonYN()  { return getMeta().optBoolean("showFreeTrailButtonYN", false); }
    @Override
    public boolean    isLiveYN()               { return getMeta().optBoolean("isLiveYN", false); }
    /**
     * optJSONObject yields null when showFreeTrailButton is missing or is not an object, and that
     * null is passed to the node. Each call builds a new node.
     */
    public VtnNodeShowFreeTrailButton showFreeTrailButton() { return new VtnNodeShowFreeTrailButton(getData().optJSONObject("showFreeTrailButton")); }

    @Override
    public String     imageRatio()             { return getMeta().optString("imageRatio", "16x9"); }
    @Override
    public boolean    isImageRatio3x4()        { return "3x4".equals((imageRatio())); }


    @Override
    protected String getTitleKey() {
        return "video_name";
    }

    @Override
    protected String getUrlKey() {
        return "video_url";
    }

    @Override
    protected String getThumbKey() {
        return "video_thumbnails";
    }
}
