/*
 * Razorpay settings: three endpoint URLs for action, order creation and subscription creation, and
 * the client key. Each URL is wrapped in VtnNodeUrl from its own sub-object and returned as its
 * DataURL string.
 */
package com.jalnelin.base.v2.model.node.payment.razorPay;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnNodeRazorPay extends VtnBaseNode {
    public VtnNodeRazorPay(JSONObject obj) {
        super(obj);
    }

    public String getActionURL() {
        return new VtnNodeUrl(getJSONObject(getObj(), "actionURL")).getDataURL();
    }

    public String getOrderCreateURL() {
        return new VtnNodeUrl(getJSONObject(getObj(), "orderCreateURL")).getDataURL();
    }

    public String getSubscriptionCreateURL() {
        return new VtnNodeUrl(getJSONObject(getObj(), "subscriptionCreateURL")).getDataURL();
    }

    public String getRazorPayKey() {
        // Read from the bare key "key" and empty when absent.
        return getObj().optString("key","");
    }
}
