/*
 * Message card that keeps the base card's data access and takes its title from the subject field.
 */
package com.jalnelin.base.v2.model.data.message;

import com.jalnelin.base.v2.model.card.VtnCardData;

import org.json.JSONObject;

public class VtnMessageCardData extends VtnCardData {

    public VtnMessageCardData(JSONObject data) {
        super(data);
    }


    @Override
    protected String getTitleKey() {
        return "subject";
    }
}
