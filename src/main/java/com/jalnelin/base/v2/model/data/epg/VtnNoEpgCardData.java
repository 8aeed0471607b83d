/*
 * Card that keeps the base card's data access but returns null as its title key, so it names no
 * title field.
 */
package com.jalnelin.base.v2.model.data.epg;

import com.jalnelin.base.v2.model.card.VtnCardData;

import org.json.JSONObject;

public class VtnNoEpgCardData extends VtnCardData {
    public VtnNoEpgCardData(JSONObject data) {
        super(data);
    }

    @Override
    protected String getTitleKey() {
        return null;
    }
}
