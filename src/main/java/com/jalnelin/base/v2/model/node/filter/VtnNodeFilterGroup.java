/*
 * Reads a named group of filter options from its JSON object. Missing keys come back as an empty
 * string or false. The "options" array is turned into a new list of option nodes on every call.
 */
package com.jalnelin.base.v2.model.node.filter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnNodeFilterGroup extends VtnNodeBaseFilter {
    public VtnNodeFilterGroup(JSONObject obj) {
        super(obj);
    }
    public String getName() {
        return getObj().optString("name","");
    }
    public String getText() {
        return getObj().optString("text","");
    }
    public boolean isMultiSelect() {
        return getObj().optBoolean("multi_select",false);
    }
    public List<VtnNodeFilterOption> getOptionList() {
        List<VtnNodeFilterOption> filters = new ArrayList<>();
        // If the "options" array is absent, the null check leaves the list empty. Callers get an
        // empty list, never null.
        JSONArray fields = getJSONArray(getObj(),"options");
        if(fields!=null){
            for(int i=0;i<fields.length();i++){
                // Elements are wrapped in array order. Each wrapper is new, so changes made
                // through one call's list are not cached on this node.
                filters.add(new VtnNodeFilterOption(fields.optJSONObject(i)));
            }
        }
        return filters;
    }
}
