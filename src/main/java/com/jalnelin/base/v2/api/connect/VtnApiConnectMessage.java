/*
 * Collects a display_code parameter and passes the request to the inherited fetchAPI. Being
 * abstract, the class is used through a subclass.
 */
package com.jalnelin.base.v2.api.connect;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class VtnApiConnectMessage extends VtnBaseDataAPI {

  public VtnApiConnectMessage(Context context) {
    super(context);
  }

  public final void fetch(String url) {
    fetchAPI(url);
  }

  public VtnApiConnectMessage setDisplayCode(String display_code) {
    mParams.put("display_code", display_code);
    return this;
  }
}
