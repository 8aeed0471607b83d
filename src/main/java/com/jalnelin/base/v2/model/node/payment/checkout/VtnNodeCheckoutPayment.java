/*
 * Wraps the checkout payment JSON. Plain values such as the public key, the email and the 3-D
 * Secure flag come straight from keys, URLs go through base-class helpers, and the saved-card
 * array is turned into card views. Nothing is cached, so each call reads the underlying object
 * again.
 */
package com.jalnelin.base.v2.model.node.payment.checkout;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnNodeCheckoutPayment extends VtnBaseNode {
    public VtnNodeCheckoutPayment(JSONObject obj) {
        super(obj);
    }

    public String getPublicKey() {
        return getObj().optString("public_key", "");
    }

    public String getUserEmail() {
        return getObj().optString("user_email", "");
    }

    public String getCardTokenDataURL() {
        // Takes the DataURL entry of the getCardToken block through the base helper, passing an
        // empty string as its default.
        return getUrlOfType("getCardToken", "DataURL", "");
    }

    public VtnNodeUrl getPaymentStatusURL() {
        return new VtnNodeUrl(getJSONObject(getObj(), "payment_status_url"));
    }

    public boolean isThreeDsEnabled() {
        return getObj().optBoolean("isThreeDsEnabled", false);
    }

    public List<VtnNodeCheckoutCard> getUserCardDetails() {
        // Builds a new list on every call with one card per array element, in array order. A
        // missing or non-array key leaves the list empty.
        List<VtnNodeCheckoutCard> entities = new ArrayList<>();
        JSONArray arr = getObj().optJSONArray("user_card_details");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                entities.add(
                        new VtnNodeCheckoutCard(arr.optJSONObject(i))
                );
            }
        }
        return entities;
    }
}
