/*
 * Web-based telecom gateway settings. Unlike the Paytm and Razorpay nodes, it returns whole
 * VtnNodeUrl objects rather than their DataURL strings, so callers pick the entry they need.
 */
package com.jalnelin.base.v2.model.node.payment.telecom.mobileWeb;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnNodeTelecomMobileWebPaymentGateway extends VtnBaseNode {
    public VtnNodeTelecomMobileWebPaymentGateway(JSONObject obj) {
        super(obj);
    }

    public VtnNodeUrl getActionURL() {
        return new VtnNodeUrl(getJSONObject(getObj(), "actionURL"));
    }

    public VtnNodeUrl  getPaymentStatusUrl() {
        return new VtnNodeUrl(getJSONObject(getObj(), "payment_status_url"));
    }
}
