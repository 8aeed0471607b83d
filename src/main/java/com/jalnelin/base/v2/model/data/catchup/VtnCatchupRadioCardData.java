/*
 * Radio catchup card that adds nothing, so it reads fields exactly as the video catchup card does.
 */
package com.jalnelin.base.v2.model.data.catchup;

import org.json.JSONObject;

public class VtnCatchupRadioCardData extends VtnCatchupVideoCardData {

    public VtnCatchupRadioCardData(JSONObject data) {
        super(data);
    }

}
