/*
 * Exposes a country entry's name and dial code as strings, empty when absent, and an "active" flag
 * that is false unless set.
 */
package com.jalnelin.base.v2.model.node.country;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeCountry extends VtnBaseNode {

  public VtnNodeCountry(JSONObject obj) {
    super(obj);
  }

  public String getCountryName() {
    return getObj().optString("country_name", "");
  }

  public String getDialCode() {
    return getObj().optString("dial_code", "");
  }

  public boolean isActive() {
    return getObj().optBoolean("active", false);
  }
}
