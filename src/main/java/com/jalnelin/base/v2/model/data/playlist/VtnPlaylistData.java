/*
 * Treats a playlist JSON object as video data, adding nothing to VtnVideoData.
 */
package com.jalnelin.base.v2.model.data.playlist;

import com.jalnelin.base.v2.model.data.video.VtnVideoData;

import org.json.JSONObject;

public class VtnPlaylistData extends VtnVideoData {

    public VtnPlaylistData(JSONObject data) {
        super(data);
    }
}
