/*
 * Exposes the Stripe coupon id stored under "stripe_coupon_id", returning an empty string when
 * that key is missing.
 */
package com.jalnelin.base.v2.model.node.coupon;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeCouponData extends VtnBaseNode {

  public VtnNodeCouponData(JSONObject obj) {
    super(obj);
  }

  public String getStripeCouponId() {
    return getObj().optString("stripe_coupon_id", "");
  }
}
