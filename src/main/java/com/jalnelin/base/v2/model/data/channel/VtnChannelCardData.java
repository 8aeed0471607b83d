/*
 * Channel card that keeps the base card's data access and only points the title lookup at
 * channel_name.
 */
package com.jalnelin.base.v2.model.data.channel;

import com.jalnelin.base.v2.model.card.VtnCardData;

import org.json.JSONObject;

public class VtnChannelCardData extends VtnCardData {

    public VtnChannelCardData(JSONObject data) {
        super(data);
    }

    @Override
    protected String getTitleKey() {
        return "channel_name";
    }
}
