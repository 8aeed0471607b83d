/*
 * Wraps a can-play-video JSON node and exposes its "url" child as a URL node that tells navigation
 * from data URLs.
 */
package com.jalnelin.base.v2.model.node.video;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnNodeCanPlayVideo extends VtnBaseNode {
    public VtnNodeCanPlayVideo(final JSONObject obj) {
        super(obj);
    }

    public VtnNodeUrl getNavURL() {
        return new VtnNodeUrl(getJSONObject(getObj(), "url"));
    }
}
