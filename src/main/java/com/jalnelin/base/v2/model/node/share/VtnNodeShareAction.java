/*
 * Wraps a share JSON node and reads its message and link as strings, each defaulting to empty when
 * absent.
 */
package com.jalnelin.base.v2.model.node.share;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeShareAction extends VtnBaseNode {

    public VtnNodeShareAction(final JSONObject obj) {
        super(obj);
    }

    public String getMessage() {
        return this.getObj().optString("message", "");
    }

    public String getLink() {
        return this.getObj().optString("link", "");
    }
}
