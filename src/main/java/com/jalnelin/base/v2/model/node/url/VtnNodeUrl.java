/*
 * Wraps a URL JSON node whose "type" marks it as a NavURL or a DataURL, and reads "url" only when
 * the type matches. It also exposes an optional route child and copies "url_params" into a string
 * map.
 */
package com.jalnelin.base.v2.model.node.url;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.lib.VtnUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnNodeUrl extends VtnBaseNode {

    public VtnNodeUrl(final JSONObject obj) {
        super(obj);
    }

    @Override
    public String toString(){
        return "VtnNodeUrl: " + getObj();
    }

    public String getType() {
        return this.getObj().optString("type", "");
    }

    public boolean isNavUrl() {
        return "NavURL".equals(this.getType());
    }

    /**
     * Any other type gives "", e.g. a DataURL node returns "" here even when "url" is set.
     */
    public String getNavURL() {
        return isNavUrl() ? this.getObj().optString("url", "") : "";
    }

    public boolean isDataUrl() {
        return "DataURL".equals(this.getType());
    }

    public String getDataURL() {
        return isDataUrl() ? this.getObj().optString("url", "") : "";
    }

    public boolean hasRoute(){
        return getObj().has("route");
    }

    public VtnNodeRoute getRoute(){
        return new VtnNodeRoute(getObj().optJSONObject("route"));
    }

    /**
     * A new map is built on every call and stays empty when url_params is missing or has no keys.
     */
    public HashMap<String, String> getUrlParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        JSONObject urlParams = getJSONObject(getObj(), "url_params");
        if (urlParams != null) {
            JSONArray keys = urlParams.names();
            if (keys != null) {
                for (int index = 0; index < keys.length(); index++) {
                    String field = keys.optString(index);
                    String value = urlParams.optString(field, "");
                    // Entries with an empty key are dropped, and optString turns non-string values
                    // into their text.
                    if (!VtnUtils.isEmptyStr(field)) {
                        params.put(field, value);
                    }
                }
            }
        }
        return params;
    }
}
