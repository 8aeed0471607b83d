/*
 * Abstract request for posting a comment. Callers chain setters that store the video id, comment
 * text and user name in mParams, then call fetch to post them; subclasses supply onResult and
 * onError.
 */
package com.jalnelin.base.v2.api.comment;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class VtnApiAddComment extends VtnBaseDataAPI {
  public VtnApiAddComment(Context context) {
    super(context);
  }
  
  public final void fetch(String url) {
    fetchAPI(url);
  }
  
  public VtnApiAddComment setVideoId(String videoId) {
    this.mParams.put("video_id", videoId);
    return this;
  }
  
  public VtnApiAddComment setComment(String comment) {
    this.mParams.put("comments", comment);
    return this;
  }
  
  public VtnApiAddComment setUserName(String userName) {
    this.mParams.put("user_name", userName);
    return this;
  }
}
