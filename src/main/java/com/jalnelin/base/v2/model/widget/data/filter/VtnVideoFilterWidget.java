/*
 * Reads a video filter widget's JSON: an action URL, an optional sort-by node taken from data item
 * sort_by, and the list of filter groups from data item filters, each group wrapped in its own
 * node model. getFilterList builds a fresh list on every call, so changes to it do not carry over
 * to later calls.
 */
package com.jalnelin.base.v2.model.widget.data.filter;

import com.jalnelin.base.v2.model.node.filter.VtnNodeFilterGroup;
import com.jalnelin.base.v2.model.node.filter.VtnNodeFilterSortBy;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnVideoFilterWidget extends VtnBaseWidget {

    public VtnVideoFilterWidget(JSONObject widgetData) {
        super(widgetData);
    }

    public String getActionURL(){
        return getUrlOfType("actionURL", "DataURL", "");
    }

    public boolean hasSortByFilter(){
        return getData().has("sort_by");
    }

    public VtnNodeFilterSortBy getSortByFilterNode(){
        return new VtnNodeFilterSortBy(getJSONObjectDataItem("sort_by"));
    }

    public List<VtnNodeFilterGroup> getFilterList(){

        List<VtnNodeFilterGroup> filterGroupList = new ArrayList<>();

        JSONArray filterArray = getJSONArrayDataItem("filters");
        // A missing filters array gives an empty list rather than null.
        if(filterArray != null){

            for(int i=0; i<filterArray.length(); i++){
                // optJSONObject yields null for an entry that is not an object, and that null goes
                // into the group constructor as it is.
                JSONObject filterGroupObj = filterArray.optJSONObject(i);
                filterGroupList.add(new VtnNodeFilterGroup(filterGroupObj));

            }
        }
        return filterGroupList;
    }

}
