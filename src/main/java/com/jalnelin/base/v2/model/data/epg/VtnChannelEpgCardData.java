/*
 * Channel EPG entry card. Start and end strings come from the data object, the active and up-next
 * flags come from the meta object, and the title comes from epg_name.
 */
package com.jalnelin.base.v2.model.data.epg;

import com.jalnelin.base.v2.model.card.VtnCardData;

import org.json.JSONObject;

public class VtnChannelEpgCardData extends VtnCardData {
    public VtnChannelEpgCardData(JSONObject data) {
        super(data);
    }

    public String getStart() {
        // Returned as stored, with no time parsing, and empty when the key is absent.
        return getData().optString("start", "");
    }

    public String getEnd() {
        return getData().optString("end", "");
    }

    public boolean isActiveYN() {
        return getMeta().optBoolean("isActiveYN", false);
    }

    public boolean isUpNextYN() {
        return getMeta().optBoolean("isUpNextYN", false);
    }

    @Override
    protected String getTitleKey() {
        return "epg_name";
    }
}
