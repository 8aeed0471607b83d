/*
 * Read-only view over one saved card's JSON as listed in a checkout payment. Each getter reads one
 * key and returns an empty string when that key is absent.
 */
package com.jalnelin.base.v2.model.node.payment.checkout;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeCheckoutCard extends VtnBaseNode {
    public VtnNodeCheckoutCard(JSONObject obj) {
        super(obj);
    }

    public String getCardId() {
        return getObj().optString("card_id", "");
    }

    public String getLast4() {
        return getObj().optString("last4", "");
    }

    /**
     * Expiry year and month come back as strings exactly as sent, with no parsing or range check
     * here.
     */
    public String getExpYear() {
        return getObj().optString("expYear", "");
    }

    public String getExpMonth() {
        return getObj().optString("expMonth", "");
    }
}
