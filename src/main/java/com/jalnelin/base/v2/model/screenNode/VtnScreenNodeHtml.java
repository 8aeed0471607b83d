/*
 * Screen node exposing the html and fg_color strings from its data, each "" when absent.
 * hasFgColor is true only for a non-empty fg_color.
 */
package com.jalnelin.base.v2.model.screenNode;

import org.json.JSONObject;

public class VtnScreenNodeHtml extends VtnScreenNode {

    public VtnScreenNodeHtml(JSONObject obj) {
        super(obj);
    }

    public String getHtml() {
        return getData().optString("html", "");
    }

    public String getFgColor() {
        return getData().optString("fg_color", "");
    }

    public boolean hasFgColor() {
        return !"".equals(getFgColor());
    }
}
