/*
 * Wraps a trailer JSON node and reads its video key and title, the title coming from "video_name";
 * both default to empty.
 */
package com.jalnelin.base.v2.model.node.trailer;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeVideoTrailer extends VtnBaseNode {
    public VtnNodeVideoTrailer(final JSONObject obj) {
        super(obj);
    }

    public String getVideoKey() {
        return this.getObj().optString("video_key", "");
    }

    public String getTitle() {
        return this.getObj().optString("video_name", "");
    }
}
