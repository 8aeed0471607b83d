/*
 * Wraps a device-connect widget's JSON and exposes a single action URL, fetched through the base
 * class's getUrlOfType with "actionURL", "DataURL" and an empty string as arguments.
 */
package com.jalnelin.base.v2.model.widget.data.connect;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

@SuppressWarnings({"unused", "WeakerAccess"})
public class VtnDeviceConnectWidget extends VtnBaseWidget {


    @SuppressWarnings("unused")
    public VtnDeviceConnectWidget(JSONObject widgetData) {
        super(widgetData);
    }

    public String getActionURL() {
        return getUrlOfType("actionURL", "DataURL", "");
    }
}
