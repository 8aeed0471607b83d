/*
 * Reads a button's label and its "action" and "success_action" entries from the data of a screen
 * node built from JSON.
 */
package com.jalnelin.base.v2.model.screenNode;

import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnScreenNodeButton extends VtnScreenNode {

    public VtnScreenNodeButton(JSONObject obj) {
        super(obj);
    }

    public String getText() {
        return getData().optString("text", "");
    }

    public String getActionDataURL() {
        return getUrlOfType("action", "DataURL", "");
    }

    /**
     * Each call builds a new VtnNodeUrl from the "action" item, so the nav check below re-reads
     * the data every time.
     */
    public VtnNodeUrl getActionNavURL() {
        return new VtnNodeUrl(getJSONObjectDataItem("action"));
    }

    public VtnNodeUrl getSuccessActionURL() {
        return new VtnNodeUrl(getJSONObjectDataItem("success_action"));
    }

    /**
     * True only when the data URL string is non-empty; an empty result counts as no data action.
     */
    public boolean isActionURLTypeDataYN() {
        return !"".equals(getActionDataURL());
    }

    public boolean isActionURLTypeNavYN() {
        return getActionNavURL().isNavUrl();
    }

}
