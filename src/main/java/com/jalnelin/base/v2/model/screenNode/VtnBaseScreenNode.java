/*
 * Read-only wrapper around a screen-node JSON object that holds a type string and a nested data
 * object. Subclasses read their fields through getData and getJSONObjectDataItem, which return a
 * new empty JSONObject when the wrapped object, its data or the requested item is missing.
 * getUrlOfType returns a data item's url only when that item's own type matches the requested one.
 */
package com.jalnelin.base.v2.model.screenNode;

import com.jalnelin.base.v2.model.utils.VtnApiKey;

import org.json.JSONObject;

public abstract class VtnBaseScreenNode extends VtnApiKey {

    private final JSONObject mObj;

    public VtnBaseScreenNode(JSONObject obj) {
        mObj = obj;
    }

    public String getType() {
        String type = "";
        if(mObj != null) {
            // A null wrapped object, or a type entry that is absent, yields an empty string.
            type = mObj.optString("type", "");
        }
        return type;
    }

    /**
     * Returns a fresh empty object when there is no wrapped object or when data is absent or not a
     * JSON object.
     */
    protected JSONObject getData() {
        JSONObject data = null;
        if(mObj != null) {
            data = mObj.optJSONObject("data");
        }
        if(data == null) {
            data = new JSONObject();
        }
        return data;
    }

    private JSONObject getJSONObject(JSONObject parent, String key) {
        if(parent == null) {
            new JSONObject();
        }
        JSONObject json=null;
        if (key != null) {
            json = parent.optJSONObject(key);
        }
        if(parent == null) {
            json = new JSONObject();
        }
        return json;
    }

    /**
     * Builds on getData, so a missing data object and a missing key both come back as a new empty
     * JSONObject.
     */
    public JSONObject getJSONObjectDataItem(String key) {
        JSONObject json = getJSONObject(getData(), key);
        if(json == null) {
            json=new JSONObject();
        }
        return json;
    }

    /**
     * Example: with data {"action":{"type":"DataURL","url":"u"}},
     * getUrlOfType("action","DataURL","") returns "u". A different type, a null key or a null type
     * returns default_url.
     */
    protected String getUrlOfType(String key, String type, String default_url) {
        if(type==null) {
            return default_url;
        }
        if (key == null) {
            return default_url;
        }
        String currType = getJSONObjectDataItem(key).optString("type");
        if (type.equals(currType)) {
            return getJSONObjectDataItem(key).optString("url", default_url);
        }
        return default_url;
    }

}
