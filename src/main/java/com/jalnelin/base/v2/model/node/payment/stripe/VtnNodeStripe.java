/*
 * Stripe settings: the user's email and the publishable key as plain strings. The action endpoint
 * is the DataURL entry of the actionURL block, read through getUrlOfType.
 */
package com.jalnelin.base.v2.model.node.payment.stripe;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeStripe extends VtnBaseNode {
    public VtnNodeStripe(JSONObject obj) {
        super(obj);
    }

    public String getUserEmail() {
        return getObj().optString("user_email", "");
    }

    public String getPublishableKey() {
        return getObj().optString("publishable_key", "");
    }

    public String getActionURL() {
        return getUrlOfType("actionURL", "DataURL", "");
    }
}
