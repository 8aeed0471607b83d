/*
 * Wraps a share-buttons JSON node and exposes its "general" child as a share action, built new on
 * every call.
 */
package com.jalnelin.base.v2.model.node.share;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeShareButtons extends VtnBaseNode {

    public VtnNodeShareButtons(final JSONObject obj) {
        super(obj);
    }

    public VtnNodeShareAction getGeneral() {
        return new VtnNodeShareAction(getObj().optJSONObject("general"));
    }
}
