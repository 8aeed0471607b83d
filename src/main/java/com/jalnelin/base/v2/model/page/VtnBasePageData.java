/*
 * Holds a whole page response and reads its "type" and its "data" child, with helpers that fetch
 * arrays and objects out of data. Every lookup turns a missing, null or wrongly typed value into a
 * new empty JSON object or array, so reads can be chained without null checks.
 */
package com.jalnelin.base.v2.model.page;

import com.jalnelin.base.v2.model.utils.VtnApiKey;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class VtnBasePageData extends VtnApiKey {

    private final JSONObject mObj;

    public VtnBasePageData(final JSONObject pageDataObj) {
        // A null response becomes an empty object, so mObj is never null and getType then returns
        // empty.
        mObj = pageDataObj == null ? new JSONObject() : pageDataObj;
    }

    public final JSONObject getPageDataJSONObject() {
        return mObj;
    }

    public String getType() {
        return mObj != null ? mObj.optString("type", "") : "";
    }

    public JSONObject getData() {
        JSONObject data = null;
        if(mObj != null){
            data = mObj.optJSONObject("data");
        }
        else{
            data = new JSONObject();
        }
        // A missing or non-object "data" yields a fresh empty object each time, so anything
        // written into it is not kept.
        return data == null ? new JSONObject() : data;
    }

    private JSONArray getJSONArray(final JSONObject jsonObj, final String key) {
        JSONArray obj = null;
        JSONObject data = jsonObj == null ? new JSONObject() : jsonObj;
        obj = key != null ? data.optJSONArray(key) : null;
        // optJSONArray gives null for a missing key or a non-array value; both end as an empty
        // array.
        return obj == null ? new JSONArray() : obj;
    }

    private JSONObject getJSONObject(final JSONObject jsonObj, final String key) {
        JSONObject obj = null;
        JSONObject data = jsonObj == null ? new JSONObject() : jsonObj;
        obj = key != null ? data.optJSONObject(key) : null;
        return obj == null ? new JSONObject() : obj;
    }

    public JSONArray getJSONArrayDataItem(final String key) {
        JSONArray obj = null;
        obj = getJSONArray(getData(), key);
        return obj == null ? new JSONArray() : obj;
    }

    public JSONObject getJSONObjectDataItem(final String key) {
        JSONObject obj = null;
        obj = getJSONObject(getData(), key);
        return obj == null ? new JSONObject() : obj;
    }

    /**
     * Matches "Success" in any case; a type that is neither makes both this and isErrorResponse
     * false.
     */
    public boolean isSuccessResponse() {
        return "Success".equalsIgnoreCase(this.getType());
    }

    public boolean isErrorResponse() {
        return "Error".equalsIgnoreCase(this.getType());
    }

    public JSONArray getWidgets() {
        return getJSONArrayDataItem("widgets");
    }

    public JSONObject getWidget() {
        return getJSONObjectDataItem("widget");
    }

    public String getTitle(){
        return getData().optString("title", "");
    }
}
