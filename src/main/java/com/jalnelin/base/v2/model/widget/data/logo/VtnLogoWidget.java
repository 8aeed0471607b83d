/*
 * Reads a logo image entry from data item logo, keyed first by aspect ratio and then by width.
 */
package com.jalnelin.base.v2.model.widget.data.logo;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "unused"})
public class VtnLogoWidget extends VtnBaseWidget {

    public VtnLogoWidget(JSONObject widgetData) {
        super(widgetData);
    }

    private JSONObject getLogoObj(){
        return getJSONObjectDataItem("logo");
    }
    // A missing or non-object ratio entry becomes an empty object, so getLogo_r16x9_w640 then
    // returns an empty string.
    private JSONObject getLogoByDimen(String ratio){
        JSONObject logoObj = getLogoObj().optJSONObject(ratio);
        return (logoObj != null) ? logoObj : new JSONObject();
    }

    public String getLogo_r16x9_w640(){
        return getLogoByDimen("16x9").optString("640", "");
    }
}
