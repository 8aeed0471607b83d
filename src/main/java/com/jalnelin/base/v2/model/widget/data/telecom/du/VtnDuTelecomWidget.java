/*
 * Wraps a widget's JSON and exposes its "actionURL" data entry as a VtnNodeUrl, building a new
 * wrapper on each call.
 */
package com.jalnelin.base.v2.model.widget.data.telecom.du;

import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnDuTelecomWidget extends VtnBaseWidget {

    public VtnDuTelecomWidget(JSONObject mWidget) {
        super(mWidget);
    }

    public VtnNodeUrl getActionURL() {
        return new VtnNodeUrl(getJSONObjectDataItem("actionURL"));
    }
}
