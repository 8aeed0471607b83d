/*
 * Builds a download-history update request from video_id, status and a percentage, then sends it
 * through the inherited fetchAPI. Setters return this for chaining.
 */
package com.jalnelin.base.v2.api.download;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class VtnApiUpdateDownloadHistory extends VtnBaseDataAPI {

  public VtnApiUpdateDownloadHistory(Context context) {
    super(context);
  }

  public final void fetch(String url) {
    fetchAPI(url);
  }

  public VtnApiUpdateDownloadHistory setVideoId(String video_id) {
    mParams.put("video_id", video_id);
    return this;
  }

  public VtnApiUpdateDownloadHistory setStatus(String status) {
    mParams.put("status", status);
    return this;
  }

  public VtnApiUpdateDownloadHistory setPercentageOfDownload(int percentage_of_download) {
    // The value is clamped to 0..100 before it is stored as text, so -5 becomes "0" and 130
    // becomes "100".
    percentage_of_download = Math.max(0, percentage_of_download);
    percentage_of_download = Math.min(100, percentage_of_download);

    mParams.put("percentage_of_download", String.valueOf(percentage_of_download));

    return this;
  }
}
