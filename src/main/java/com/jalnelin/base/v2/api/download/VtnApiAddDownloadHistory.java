/*
 * Collects video_id and status parameters for a download-history add request, then sends it
 * through the inherited fetchAPI.
 */
package com.jalnelin.base.v2.api.download;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class VtnApiAddDownloadHistory extends VtnBaseDataAPI {

  public VtnApiAddDownloadHistory(Context context) {
    super(context);
  }

  public final void fetch(String url) {
    fetchAPI(url);
  }

  /**
   * Each setter returns this, so calls can be chained before fetch.
   */
  public VtnApiAddDownloadHistory setVideoId(String video_id) {
    mParams.put("video_id", video_id);
    return this;
  }

  public VtnApiAddDownloadHistory setStatus(String status) {
    mParams.put("status", status);
    return this;
  }
}
