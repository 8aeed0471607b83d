/*
 * Builds a video filter request from parameters the caller names, then sends it through the
 * inherited fetchAPI.
 */
package com.jalnelin.base.v2.api.filter;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class VtnApiVideoFilter extends VtnBaseDataAPI {

  public VtnApiVideoFilter(Context context) {
    super(context);
  }

  public final void fetch(String url) {
    fetchAPI(url);
  }

  public VtnApiVideoFilter addFilterParam(String paramName, String paramValue) {
    // A null or empty name is skipped silently, while a null value is passed to mParams unchanged.
    if (paramName == null || "".equals(paramName)) {
      return this;
    }

    mParams.put(paramName, paramValue);
    return this;
  }
}
