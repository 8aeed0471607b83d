/*
 * Wraps a video-meta JSON node and reads its DataURL under "url" through the base node's typed
 * lookup, with empty as fallback.
 */
package com.jalnelin.base.v2.model.node.video;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeCanShowVideoMeta extends VtnBaseNode {
    public VtnNodeCanShowVideoMeta(final JSONObject obj) {
        super(obj);
    }

    public String getDataURL(){
        return getUrlOfType("url", "DataURL", "");
    }
}
