/*
 * Extends the action button with a URL node built from the "actionURL" child, created new on each
 * call.
 */
package com.jalnelin.base.v2.model.node.video;

import com.jalnelin.base.v2.model.node.button.VtnNodeActionButton;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnNodeShowFreeTrailButton extends  VtnNodeActionButton {

    public VtnNodeShowFreeTrailButton(final JSONObject obj) {
        super(obj);
    }

    public VtnNodeUrl getActionURL(){
        return new VtnNodeUrl(getJSONObject(getObj(), "actionURL"));
    }
}
