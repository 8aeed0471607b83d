/*
 * Wraps a routing JSON reply and reads the API URL and intent name from it, using the inner
 * "response" object when the reply has one.
 */
package com.jalnelin.base.v2.api.routing;

import org.json.JSONObject;

public abstract class VtnBaseRouter {
    protected final JSONObject mData;

    public VtnBaseRouter(JSONObject data) {
        // A null reply becomes an empty object, so the getters return empty strings instead of
        // failing.
        if(data==null) {
            data = new JSONObject();
        } else {
            if (data.has("response")) {
                data = data.optJSONObject("response");
            }
        }
        mData = data;
    }

    protected String getRouteData() {
        return String.valueOf(mData);
    }

    public String getApiUrl() {
        return mData.optString("api_url");
    }

    public String getIntentName() {
        return mData.optString("intent");
    }

    protected static final String getRouteKey() {
        return "vtn_route";
    }
}
