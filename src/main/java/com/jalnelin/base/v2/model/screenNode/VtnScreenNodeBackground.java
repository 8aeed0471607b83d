/*
 * Screen node exposing the data color string, where a missing color gives "" and makes hasColor
 * false.
 */
package com.jalnelin.base.v2.model.screenNode;

import org.json.JSONObject;

public class VtnScreenNodeBackground extends VtnScreenNode {

    public VtnScreenNodeBackground(JSONObject obj) {
        super(obj);
    }

    public String getColor() {
        return getData().optString("color", "");
    }

    public boolean hasColor() {
        return !"".equals(getColor());
    }
}
