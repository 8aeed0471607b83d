/*
 * Card carrying a title from the title field and a message string from message, which is empty
 * when absent.
 */
package com.jalnelin.base.v2.model.data.misc;

import com.jalnelin.base.v2.model.card.VtnCardData;

import org.json.JSONObject;

public class VtnNoDataCard extends VtnCardData {

    public VtnNoDataCard(JSONObject data) {
        super(data);
    }

    @Override
    protected String getTitleKey() {
        return "title";
    }

    public String getMessage() {
        return getData().optString("message", "");
    }
}
