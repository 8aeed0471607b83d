/*
 * Builds a video meta-details request from video_id and bitrate parameters and sends it through
 * the inherited fetchAPI.
 */
package com.jalnelin.base.v2.api.download;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class VtnApiGetVideoMetaDetails extends VtnBaseDataAPI {

  public VtnApiGetVideoMetaDetails(Context context) {
    super(context);
  }

  public final void fetch(String url) {
    fetchAPI(url);
  }

  public VtnApiGetVideoMetaDetails setVideoId(String video_id) {
    mParams.put("video_id", video_id);
    return this;
  }

  /**
   * Bitrate is stored as the caller's string without checks, and the setter returns this for
   * chaining.
   */
  public VtnApiGetVideoMetaDetails setBitrate(String bitrate) {
    mParams.put("bitrate", bitrate);
    return this;
  }
}
