/*
 * Posts a search query and delivers the parsed JSON reply to a subclass. fetch waits for the base
 * API config, takes the search page URL from it, adds the default params to mParams and posts
 * them. A JSON object reply reaches onResult. A null body, unparsable text or a network error
 * reaches onError.
 */
package com.jalnelin.base.v2.api.search;

import android.content.Context;

import com.android.volley.VolleyError;
import com.jalnelin.base.v2.api.params.VtnDefaultApiParams;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.volley.VtnStringRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetSearchResults {

    private final Context mContext;
    /**
     * Kept for the object's lifetime, so the query from setQuery and the defaults stay across
     * fetches; repeated keys are overwritten.
     */
    HashMap<String, String> mParams = new HashMap<String, String>();

    public GetSearchResults(Context context) {
        mContext = context;
    }

    public void fetch() {
        VtnBaseApiConfig.getConfig(mContext, new VtnBaseApiConfig.OnBaseApiConfig() {
            @Override
            public void onConfig(VtnBaseApiConfig baseApiConfig) {
                String url = VtnBaseApiConfig.getSearchURL(mContext);
                VtnLog.d("url: " + url);
                // Defaults are merged on each fetch after any setQuery call, so a default with the
                // key "qry" would replace the query.
                setDefaultApiParams();

                VtnStringRequest fetchHandler = new VtnStringRequest(mContext, url) {
                    @Override
                    protected void onServerResponse(String response) {
                        boolean isJSON = false;
                        if (response != null) {
                            try {
                                JSONObject mResponse = new JSONObject(response);
                                onResult(mResponse);
                                // Set only after onResult returns; a JSONException thrown by
                                // onResult is logged and followed by onError.
                                isJSON = true;
                            } catch (JSONException e) {
                                VtnLog.e(e.getMessage());
                            }
                        }

                        if (!isJSON) {
                            VtnLog.trace("INVALID JSON: " + response);
                            onError();
                        }
                    }

                    @Override
                    protected void onServerErrorResponse(VolleyError error) {
                        if (error != null) {
                            VtnLog.trace("NETWORK ERROR: " + error.getMessage());
                        }
                        onError();
                    }
                };
                fetchHandler.setPostParams(mParams);
                fetchHandler.fetch();
            }
        });
    }

    private final GetSearchResults setDefaultApiParams() {
        VtnDefaultApiParams mDefaultApiParams = new VtnDefaultApiParams(mContext);
        mDefaultApiParams.addDefaultApiParams(mParams);
        return this;
    }

    public GetSearchResults setQuery(String search) {
        // Stored under "qry"; a later call replaces the earlier query.
        mParams.put("qry", search);
        return this;
    }

    protected abstract void onResult(JSONObject response);

    protected abstract void onError();
}
