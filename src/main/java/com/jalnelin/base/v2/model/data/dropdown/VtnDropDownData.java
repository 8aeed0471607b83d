package com.jalnelin.base.v2.model.data.dropdown;

import com.jalnelin.base.v2.model.card.VtnCardData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class VtnDropDownData extends VtnCardData {

    public VtnDropDownData(JSONObject data) {
        super(data);
    }

    public List<JSONObject> getSubMenuList() {
        List<JSONObject> subMenuList = new ArrayList<>();
        // Without a "links" array the list is empty. Entries that are not objects become null, so
        // positions match the array.
        JSONArray links = getData().optJSONArray("links");
        if (links == null) {
            return subMenuList;
        }
        for (int i = 0; i < links.length(); i++) {
            subMenuList.add(links.optJSONObject(i));
        }
        return subMenuList;
    }

    @Override
    protected String getTitleKey() {
        return "title";
    }
}
