/*
 * Screen node exposing the text and fg_color strings from its data, each "" when missing.
 * hasFgColor is true only when fg_color is non-empty.
 */
package com.jalnelin.base.v2.model.screenNode;

import org.json.JSONObject;

public class VtnScreenNodeText extends VtnScreenNode {

    public VtnScreenNodeText(JSONObject obj) {
        super(obj);
    }

    public String getText() {
        return getData().optString("text", "");
    }

    public String getFgColor() {
        return getData().optString("fg_color", "");
    }

    public boolean hasFgColor() {
        return !"".equals(getFgColor());
    }

}
