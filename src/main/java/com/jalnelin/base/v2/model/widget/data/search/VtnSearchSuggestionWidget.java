/*
 * Turns the widget's data array of search suggestions into a list of strings and reports whether
 * any exist.
 */
package com.jalnelin.base.v2.model.widget.data.search;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*****************
example 

{
    "data": [
        "tu already", 
        "tu en famille", 
        "tu en sampo", 
        "tu es foutu"
    ]
}
***********************/

public class VtnSearchSuggestionWidget extends VtnBaseWidget {

    public VtnSearchSuggestionWidget(JSONObject widget_json) {
        super(widget_json);
    }

    public List<String> getSuggestionList(){
        List<String> list = new ArrayList<String>();

        JSONArray jsonArray = this.getJSONArrayDataItem("data");
        if(jsonArray != null) {
            for(int i=0; i < jsonArray.length(); i++){
                // Every entry is kept: non-string entries become their text and JSON nulls become
                // empty strings, so the list length matches the array.
                list.add(
                    jsonArray.optString(i)
                );
            }
        }
        return list;
    }

    /**
     * Rebuilds the full list on each call just to test its size. The four example suggestions give
     * true, and an empty array gives false.
     */
    public boolean hasValidSuggestion(){
        return (
            getSuggestionList().size() > 0
            );
    }
}
