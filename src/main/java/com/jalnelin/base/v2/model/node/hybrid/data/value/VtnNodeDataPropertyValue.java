/*
 * Wraps a data property JSON object and exposes its "formatted_text" string, or an empty string
 * when that key is missing.
 */
package com.jalnelin.base.v2.model.node.hybrid.data.value;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeDataPropertyValue extends VtnBaseNode {
    public VtnNodeDataPropertyValue(JSONObject obj) {
        super(obj);
    }
    public String getFormattedText() {
        return getObj().optString("formatted_text","");
    }
}
