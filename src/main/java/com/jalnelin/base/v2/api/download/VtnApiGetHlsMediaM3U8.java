/*
 * Sends a request through the inherited fetchAPI and adds no parameters of its own, so only the
 * URL varies.
 */
package com.jalnelin.base.v2.api.download;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class VtnApiGetHlsMediaM3U8 extends VtnBaseDataAPI {

  public VtnApiGetHlsMediaM3U8(Context context) {
    super(context);
  }

  public final void fetch(String url) {
    fetchAPI(url);
  }
}
