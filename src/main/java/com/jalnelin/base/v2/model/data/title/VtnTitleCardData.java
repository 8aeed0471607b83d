/*
 * Card model that points the base card's title lookup at the "title" key of its JSON.
 */
package com.jalnelin.base.v2.model.data.title;

import com.jalnelin.base.v2.model.card.VtnCardData;

import org.json.JSONObject;

public class VtnTitleCardData extends VtnCardData {

    public VtnTitleCardData(JSONObject data) {
        super(data);
    }

    @Override
    protected String getTitleKey() {
        return "title";
    }
}
