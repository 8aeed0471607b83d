/*
 * Reads one selectable filter choice from JSON: a display name, a value and an active flag.
 * Missing keys default to an empty string or false.
 */
package com.jalnelin.base.v2.model.node.filter;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeFilterOption extends VtnBaseNode {
    public VtnNodeFilterOption(JSONObject obj) {
        super(obj);
    }
    public String getName() {
        return getObj().optString("name","");
    }
    public String getValue() {
        return getObj().optString("value","");
    }
    public boolean isActive() {
        return getObj().optBoolean("active",false);
    }
}
