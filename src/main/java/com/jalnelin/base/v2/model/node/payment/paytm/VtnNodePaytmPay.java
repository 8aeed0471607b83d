/*
 * Holds the two URLs a Paytm payment uses. Each one is read by wrapping a named sub-object in
 * VtnNodeUrl and returning its DataURL string, so callers get plain strings rather than URL nodes.
 */
package com.jalnelin.base.v2.model.node.payment.paytm;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnNodePaytmPay extends VtnBaseNode {
    public VtnNodePaytmPay(JSONObject obj) {
        super(obj);
    }

    public String getActionURL() {
        return new VtnNodeUrl(getJSONObject(getObj(), "actionURL")).getDataURL();
    }

    public String getTransactionTokenURL() {
        return new VtnNodeUrl(getJSONObject(getObj(), "transactionTokenURL")).getDataURL();
    }
}
