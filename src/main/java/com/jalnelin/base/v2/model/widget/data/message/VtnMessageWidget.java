/*
 * Wraps one widget's JSON and returns its message text from the data object.
 */
package com.jalnelin.base.v2.model.widget.data.message;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

/******************
example 

{
  "id": 6590,
  "data": {
    "message": "No stream found."
  },
  "theme": {}
}

*********************/

public class VtnMessageWidget extends VtnBaseWidget {

    public VtnMessageWidget(JSONObject widget_json) {
        super(widget_json);
    }

    public String getMessage(){
        // A missing key or a JSON null gives an empty string.
        return this.getData().optString("message", "");
    }
}
