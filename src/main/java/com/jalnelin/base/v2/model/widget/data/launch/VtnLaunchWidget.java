/*
 * Exposes the launch widget's data item screen_data as a raw JSON array and leaves parsing each
 * screen to the caller.
 */
package com.jalnelin.base.v2.model.widget.data.launch;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings({"unused", "WeakerAccess"})
public class VtnLaunchWidget extends VtnBaseWidget {

    public VtnLaunchWidget(JSONObject widgetData) {
        super(widgetData);
    }

    public JSONArray getScreenData() {
        return getJSONArrayDataItem("screen_data");
    }
}
