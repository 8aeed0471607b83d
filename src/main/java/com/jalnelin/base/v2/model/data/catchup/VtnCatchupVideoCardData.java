/*
 * Video catchup card that adds nothing to the EPG card, so its title comes from epg_name.
 */
package com.jalnelin.base.v2.model.data.catchup;

import com.jalnelin.base.v2.model.data.epg.VtnEpgCardData;

import org.json.JSONObject;

public class VtnCatchupVideoCardData extends VtnEpgCardData {

    public VtnCatchupVideoCardData(JSONObject data) {
        super(data);
    }

}
