/*
 * Generic card that keeps the base card's data access and returns null as its title key.
 */
package com.jalnelin.base.v2.model.data.misc;

import com.jalnelin.base.v2.model.card.VtnCardData;

import org.json.JSONObject;

public class VtnMiscCardData extends VtnCardData {

    public VtnMiscCardData(JSONObject data) {
        super(data);
    }

    @Override
    protected String getTitleKey() {
        return null;
    }
}
