/*
 * Sets the video_id parameter for a download-history delete request and sends it through the
 * inherited fetchAPI. The class is abstract.
 */
package com.jalnelin.base.v2.api.download;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class VtnApiDeleteDownloadHistory extends VtnBaseDataAPI {

  public VtnApiDeleteDownloadHistory(Context context) {
    super(context);
  }

  public final void fetch(String url) {
    fetchAPI(url);
  }

  public VtnApiDeleteDownloadHistory setVideoId(String video_id) {
    mParams.put("video_id", video_id);
    return this;
  }
}
