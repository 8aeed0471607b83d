/*
 * Exposes the plan expiry and video name of a transaction JSON object as strings, each empty when
 * its key is absent.
 */
package com.jalnelin.base.v2.model.node.auth.user;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnUserActiveTransaction extends VtnBaseNode {

  public VtnUserActiveTransaction(JSONObject obj) {
    super(obj);
  }

  public String getPlanExpiry() {
    return getObj().optString("plan_expiry", "");
  }

  public String getVideoName() {
    return getObj().optString("video_name", "");
  }
}
