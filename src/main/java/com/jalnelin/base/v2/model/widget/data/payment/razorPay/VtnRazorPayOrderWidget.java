package com.jalnelin.base.v2.model.widget.data.payment.razorPay;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

/*******************************
{
  "widget": {
    "content_type": "none",
    "title": "",
    "content": {},
    "data": {
      "order_id": "order_ECGgqlIavKd8vy",
      "order_node": {
        "id": "order_ECGgqlIavKd8vy",
        "entity": "order",
        "amount": 5000,
        "amount_paid": 0,
        "amount_due": 5000,
        "currency": "INR",
        "receipt": "5",
        "offer_id": null,
        "status": "created",
        "attempts": 0,
        "notes": [],
        "created_at": 1536735940
      },
      "plan": {
        "payments": {
          "entity": "collection",
          "count": 0
        },
        "id": 2,
        "plan_name": "Razorpay LP24 ๐",
        "plan_msg": "",
        "plan_price": 50,
        "plan_currency": "INR",
        "duration": 2,
        "duration_period": "D",
        "icon_path": "",
        "notes": null
      }
    },
    "theme": {},
    "status": "success"
  }
}
*******************************/

public class VtnRazorPayOrderWidget extends VtnBaseWidget {

    public VtnRazorPayOrderWidget(JSONObject widget_json){
        super(widget_json);
    }

    /**
     * Always returned as text, with "" when order_id is absent.
     */
    public String getOrderId(){
        return this.getData().optString("order_id", "");
    }

    /**
     * Returns the raw order_node object, so callers read fields such as amount, currency and
     * status directly. No typed wrapper is built here.
     */
    public JSONObject getOrderNode(){
        return this.getJSONObjectDataItem("order_node");
    }
}
