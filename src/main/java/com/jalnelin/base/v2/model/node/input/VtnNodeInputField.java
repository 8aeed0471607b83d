/*
 * Reads an input field's type and phone prefix from JSON, and tests whether the type is phone.
 */
package com.jalnelin.base.v2.model.node.input;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeInputField extends VtnBaseNode {
    public VtnNodeInputField(JSONObject obj) {
        super(obj);
    }
    public String getType() {
        return getObj().optString("type","");
    }
    public String getPrefixNumber() {
        return getObj().optString("prefix_number","");
    }
    /**
     * An exact, case-sensitive match. A missing type reads as an empty string, so the result is
     * false.
     */
    public boolean isTypePhone() {
        return ("phone".equals(getType()));
    }
}
