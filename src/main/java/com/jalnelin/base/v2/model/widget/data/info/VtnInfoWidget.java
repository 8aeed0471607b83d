/*
 * Adds no members of its own. It passes the widget JSON to the message widget it extends and is
 * read the same way.
 */
package com.jalnelin.base.v2.model.widget.data.info;

import com.jalnelin.base.v2.model.widget.data.message.VtnMessageWidget;

import org.json.JSONObject;

@SuppressWarnings({"unused", "WeakerAccess"})
public class VtnInfoWidget extends VtnMessageWidget {

    public VtnInfoWidget(JSONObject widgetData) {
        super(widgetData);
    }

}
