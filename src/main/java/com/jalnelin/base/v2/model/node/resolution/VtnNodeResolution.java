/*
 * A name and value pair for one resolution option, both read as strings and empty when the key is
 * absent.
 */
package com.jalnelin.base.v2.model.node.resolution;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeResolution extends VtnBaseNode {

    public VtnNodeResolution(JSONObject obj) {
        super(obj);
    }

    public String getName() {
        return getObj().optString("name", "");
    }

    public String getValue() {
        return getObj().optString("value", "");
    }
}
