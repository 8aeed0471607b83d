/*
 * Holds a search widget's current query text, which defaults to empty, and the search-suggestions
 * address. The address is looked up through the base widget's getUrlOfType under the
 * searchSuggestionsURL key, with type DataURL and an empty third argument.
 */
package com.jalnelin.base.v2.model.widget.data.search;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

/*****************
example 

{
    "data": {
        "qry": ""
    }, 
    "theme": {}, 
}
***********************/

public class VtnSearchWidget extends VtnBaseWidget {

    public VtnSearchWidget(JSONObject widget_json) {
        super(widget_json);
    }

    public String getQueryString(){
        return getData().optString("qry", "");
    }

    public String getSearchSuggestionsURL(){
        return getUrlOfType(
                    "searchSuggestionsURL",
                    "DataURL",
                    ""
                );
    }
}
