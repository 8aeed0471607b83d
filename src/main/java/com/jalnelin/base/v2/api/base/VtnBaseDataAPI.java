/*
 * Base for API calls that post a parameter map to a URL and hand the reply to subclasses as parsed
 * JSON. Subclasses fill mParams and then call fetchAPI. That method merges in the default
 * parameters, builds a VtnStringRequest and routes each server callback to either onResult or
 * onError.
 */
package com.jalnelin.base.v2.api.base;

import android.content.Context;

import com.android.volley.VolleyError;
import com.jalnelin.base.v2.api.params.VtnDefaultApiParams;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.lib.volley.VtnStringRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VtnBaseDataAPI {
  protected final Context mContext;
  
  /**
   * Shared by subclasses and fetchAPI, and entries are never removed here, so a second fetch on
   * the same object sends the earlier values again.
   */
  protected final HashMap<String, String> mParams = new HashMap<String, String>();
  
  public VtnBaseDataAPI(Context context) {
    this.mContext = context;
  }
  
  private final VtnBaseDataAPI setDefaultApiParams() {
    VtnDefaultApiParams vtnDefaultApiParams = new VtnDefaultApiParams(this.mContext);
    vtnDefaultApiParams.addDefaultApiParams(this.mParams);
    return this;
  }
  
  protected final void fetchAPI(String url) {
    VtnLog.trace("VtnBaseDataAPI: url: " + url);
    // An empty URL returns without sending anything and without calling onError, so the subclass
    // gets no callback at all.
    if (VtnUtils.isEmptyStr(url))
      return; 
    setDefaultApiParams();
    VtnStringRequest vtnStringRequest = new VtnStringRequest(this.mContext, url) {
        protected void onServerResponse(String response) {
          // A null body and a body that fails JSON parsing both fall through to onError; only a
          // successful parse returns early.
          if (response != null)
            try {
              VtnBaseDataAPI.this.onResult(new JSONObject(response));
              return;
            } catch (JSONException e) {
              VtnLog.e(e.getMessage());
            }  
          VtnLog.trace("INVALID JSON: " + response);
          VtnBaseDataAPI.this.onError();
        }
        
        protected void onServerErrorResponse(VolleyError error) {
          if (error != null)
            VtnLog.trace("NETWORK ERROR: " + error.getMessage()); 
          VtnBaseDataAPI.this.onError();
        }
      };
    vtnStringRequest.setPostParams(this.mParams);
    vtnStringRequest.fetch();
  }
  
  protected abstract void onError();
  
  protected abstract void onResult(JSONObject response);
}
