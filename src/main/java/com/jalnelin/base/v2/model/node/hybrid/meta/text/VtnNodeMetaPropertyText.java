/*
 * Reads how a meta text property is shown: visibility and maximum line count.
 */
package com.jalnelin.base.v2.model.node.hybrid.meta.text;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeMetaPropertyText extends VtnBaseNode {
    public VtnNodeMetaPropertyText(JSONObject obj) {
        super(obj);
    }
    /**
     * Unlike the form meta flags, this one defaults to true, so text stays visible unless
     * "canShow" is false.
     */
    public boolean canShow() {
        return getObj().optBoolean("canShow",true);
    }
    /**
     * Does not read the JSON; it always returns false.
     */
    public boolean textAlignCentered(){ return false;}
    public int maxLine() {
        return getObj().optInt("maxLine",1);
    }
}
