/*
 * Video card model for live video details that reads every field exactly as its parent video model
 * does.
 */
package com.jalnelin.base.v2.model.data.video;

import org.json.JSONObject;

public class VtnLiveVideoDetailsCardData extends VtnVideoData {

    public VtnLiveVideoDetailsCardData(JSONObject data) {
        super(data);
    }
}
