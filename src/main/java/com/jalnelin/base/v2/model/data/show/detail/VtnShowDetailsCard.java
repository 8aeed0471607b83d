/*
 * Marks a show details card whose title is read from "show_name"; all other reading comes from
 * VtnCardData.
 */
package com.jalnelin.base.v2.model.data.show.detail;

import com.jalnelin.base.v2.model.card.VtnCardData;

import org.json.JSONObject;

public class VtnShowDetailsCard extends VtnCardData {

    public VtnShowDetailsCard(JSONObject data) {
        super(data);
    }

    @Override
    protected String getTitleKey() {
        return "show_name";
    }
}
