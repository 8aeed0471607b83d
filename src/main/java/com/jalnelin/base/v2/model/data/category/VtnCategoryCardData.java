/*
 * Category card that keeps the base card's data access and only points the title lookup at
 * category_name.
 */
package com.jalnelin.base.v2.model.data.category;

import com.jalnelin.base.v2.model.card.VtnCardData;

import org.json.JSONObject;

public class VtnCategoryCardData extends VtnCardData {

    public VtnCategoryCardData(JSONObject data) {
        super(data);
    }

    @Override
    protected String getTitleKey() {
        return "category_name";
    }
}
