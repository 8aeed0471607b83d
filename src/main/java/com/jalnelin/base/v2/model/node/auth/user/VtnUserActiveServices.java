/*
 * Reads a user's active plan from a JSON object: plan name and expiry as strings that default to
 * empty, and recurring and trial flags that default to false when absent.
 */
package com.jalnelin.base.v2.model.node.auth.user;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnUserActiveServices extends VtnBaseNode {

  public VtnUserActiveServices(JSONObject obj) {
    super(obj);
  }

  public String getPlanName() {
    return getObj().optString("plan_name", "");
  }

  public String getPlanExpiry() {
    return getObj().optString("plan_expiry", "");
  }

  public boolean isRecurringActive() {
    return getObj().optBoolean("is_recurring_active", false);
  }

  public boolean userInTrailPeriod() {
    return getObj().optBoolean("user_in_trail_period", false);
  }
}
