/*
 * Reads the display, edit and auth flags for a form field. Every flag is false unless the JSON
 * sets it.
 */
package com.jalnelin.base.v2.model.node.hybrid.form;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeHybridFormMetaField extends VtnBaseNode {
    public VtnNodeHybridFormMetaField(JSONObject obj) {
       super(obj);
    }

    public boolean canShow() {
        return getObj().optBoolean("canShow",false);
    }

    public boolean canEdit() {
        return getObj().optBoolean("canEdit",false);
    }

    /**
     * The mobile and email auth flags read the plain keys "mobile" and "email", not keys named
     * after the methods.
     */
    public boolean canMobileAuth() {
        return getObj().optBoolean("mobile",false);
    }

    public boolean canEmailAuth() {
        return getObj().optBoolean("email",false);
    }
}
