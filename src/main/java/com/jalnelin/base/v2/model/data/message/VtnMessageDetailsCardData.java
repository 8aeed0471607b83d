/*
 * Message details card that reads exactly as the message card, with its title from subject.
 */
package com.jalnelin.base.v2.model.data.message;

import org.json.JSONObject;

public class VtnMessageDetailsCardData extends VtnMessageCardData {
    public VtnMessageDetailsCardData(JSONObject data) {
        super(data);
    }
}
