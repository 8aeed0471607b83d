/*
 * Base for string HTTP calls sent through the shared Volley queue: a subclass may set the method
 * and form parameters, calls fetch, and receives the body or the error through its two abstract
 * callbacks. fetch wraps these settings in a StringRequest with a retry policy built from the
 * overridable timeout and retry hooks, and turns off caching. It also records the start time that
 * both callbacks use to log elapsed milliseconds.
 */
package com.jalnelin.lib.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalnelin.lib.VtnLog;

import java.util.HashMap;
import java.util.Map;

public abstract class VtnStringRequest {
  private int mMethod = Request.Method.GET;
  private HashMap<String, String> mParams;

  private final Context mContext;
  /**
   * This is set on each fetch, so if fetch runs again before a reply arrives, the logged time
   * counts from the later call.
   */
  private long mReqStartMs;
  private long mReqEndMs;
  private final String url;

  protected VtnStringRequest(Context ctx, String url) {
    this.mContext = ctx;
    this.url = url;
  }

  public void fetch() {
    mReqStartMs = System.currentTimeMillis();
    StringRequest stringReq =
        new StringRequest(
            mMethod,
            url,
            new Response.Listener<String>() {
              @Override
              public void onResponse(String res) {
                profileReqLog();
                VtnStringRequest.this.onServerResponse(res);
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError err) {
                profileReqLog();
                VtnStringRequest.this.onServerErrorResponse(err);
                if (err != null) {
                  VtnLog.logger("network error", url + " :: " + err.getLocalizedMessage());
                }
              }
            }) {
          @Override
          protected Map<String, String> getParams() throws AuthFailureError {
            // Parameters are returned only after setPostParams has stored them; otherwise Volley's
            // default applies.
            if (mParams != null) {
              return mParams;
            } else {
              return super.getParams();
            }
          }
        };

    // With the defaults, the timeout is 2500 × 10 = 25000 ms with one retry and a backoff of 1.0.
    // Hooks that return zero or less are clamped to 1, which gives 2500 ms and one retry.
    DefaultRetryPolicy socketPolicy =
        new DefaultRetryPolicy(
            2500 * Math.max(1, getTimeout()), 1 * Math.max(1, getMaxRetries()), 1.0F);

    stringReq.setRetryPolicy(socketPolicy);
    stringReq.setShouldCache(false);

    VtnVolley.getInstance(mContext).addToRequestQueue(stringReq);
  }

  private void profileReqLog() {
    mReqEndMs = System.currentTimeMillis();
    VtnLog.poll("NETWORK_PROFILE: TOOK: " + (mReqEndMs - mReqStartMs) + " (ms) , URL: " + url);
  }

  public VtnStringRequest setMethod(METHOD type) {
    // Anything other than POST, including null, maps to GET.
    mMethod = (type == METHOD.POST) ? Request.Method.POST : Request.Method.GET;
    return this;
  }

  public VtnStringRequest setPostParams(HashMap<String, String> params) {
    setMethod(METHOD.POST);
    this.mParams = params;
    return this;
  }

  protected int getTimeout() {
    return 10;
  }

  protected int getMaxRetries() {
    return 1;
  }

  protected abstract void onServerResponse(String res);

  protected abstract void onServerErrorResponse(VolleyError err);

  public enum METHOD {
    GET,
    POST
  }
}
