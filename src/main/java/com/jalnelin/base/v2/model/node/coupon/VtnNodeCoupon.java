/*
 * Gives the coupon's apply URL, taken from "applyURL" only when its type is DataURL, and otherwise
 * empty.
 */
package com.jalnelin.base.v2.model.node.coupon;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeCoupon extends VtnBaseNode {

  public VtnNodeCoupon(JSONObject obj) {
    super(obj);
  }

  public String getApplyURL() {
    return getUrlOfType("applyURL", "DataURL", "");
  }
}
