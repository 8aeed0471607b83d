/*
 * Header text for a plan screen: a title and a subtitle, the subtitle read from "sub_title". Each
 * is empty when its key is missing.
 */
package com.jalnelin.base.v2.model.node.plan.header;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodePlanHeader extends VtnBaseNode {
    public VtnNodePlanHeader(JSONObject obj) {
        super(obj);
    }

    public String getTitle() {
        return getObj().optString("title", "");
    }

    public String getSubtitle() {
        return getObj().optString("sub_title", "");
    }

}
