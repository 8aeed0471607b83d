/*
 * Video model for load-more entries whose JSON uses the keys "thumbnails", "title" and "url", so
 * the parent's poster, title and navigation getters read those keys.
 */
package com.jalnelin.base.v2.model.data.video;

import org.json.JSONObject;

public class VtnLoadMoreVideoData extends VtnVideoData {
    public VtnLoadMoreVideoData(JSONObject data) {
        super(data);
    }

    @Override
    protected String getThumbKey() {
        return "thumbnails";
    }

    @Override
    protected String getTitleKey() {
        return "title";
    }

    @Override
    protected String getUrlKey() {
        return "url";
    }
}
