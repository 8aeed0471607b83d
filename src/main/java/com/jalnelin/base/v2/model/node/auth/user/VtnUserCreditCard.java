/*
 * Reads card fields from a JSON object, and every getter returns the stored value as a string or
 * an empty string when the key is missing.
 */
package com.jalnelin.base.v2.model.node.auth.user;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnUserCreditCard extends VtnBaseNode {

  public VtnUserCreditCard(JSONObject obj) {
    super(obj);
  }

  public String getCardNumber() {
    return getObj().optString("card_number", "");
  }

  /**
   * Year and month stay strings as stored, and no parsing to numbers happens here.
   */
  public String getCardExpiryYear() {
    return getObj().optString("card_expiry_year", "");
  }

  public String getCardExpiryMonth() {
    return getObj().optString("card_expiry_month", "");
  }

  public String getCardBrand() {
    return getObj().optString("card_brand", "");
  }

  public String getCardFunding() {
    return getObj().optString("card_funding", "");
  }
}
