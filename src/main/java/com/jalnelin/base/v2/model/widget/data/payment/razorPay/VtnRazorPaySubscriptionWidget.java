/*
 * Exposes a Razorpay subscription response: the subscription id as a string with an empty default,
 * and the raw subscription node object fetched through the base widget's data-item lookup.
 */
package com.jalnelin.base.v2.model.widget.data.payment.razorPay;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnRazorPaySubscriptionWidget extends VtnBaseWidget {

    public VtnRazorPaySubscriptionWidget(JSONObject widget_json){
        super(widget_json);
    }

    public String getSubscriptionId(){
        return this.getData().optString("subscription_id", "");
    }

    public JSONObject getSubscriptionNode(){
        return this.getJSONObjectDataItem("subscription_node");
    }
}
