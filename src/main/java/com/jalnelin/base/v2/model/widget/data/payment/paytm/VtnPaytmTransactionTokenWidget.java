/*
 * Reads the fields of a Paytm transaction-token response from the widget's data object, each as a
 * string with an empty-string default.
 */
package com.jalnelin.base.v2.model.widget.data.payment.paytm;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

/*****************************
example

{
  "widget":{
    "content_type":"form-default",
    "title":"paytm pay",
    "content":{},
    "data":{
      "order_id":8,
      "merchant_id":"YOUR_MERCHANT_ID",
      "transaction_token":"582-token",
      "amount":0.05,
      "callback_url":"https://securegw-stage.paytm.in/theia/paytmCallback?ORDER_ID=8",
      "show_paymentUrl":"/resolve/payment/checkout/<slug:payment_id>/stream/"
    },
    "theme":{},
    "status":"success"
  }
}
*****************************/

public class VtnPaytmTransactionTokenWidget extends VtnBaseWidget {
    public VtnPaytmTransactionTokenWidget(JSONObject widget) {
        super(widget);
    }

    /**
     * optString turns a numeric order_id into its text, so the example value 8 comes back as "8",
     * and a missing or null value gives an empty string.
     */
    public String getOrderId(){
        return this.getData().optString("order_id", "");
    }

    public String getMerchantId(){
        return this.getData().optString("merchant_id", "");
    }

    // token
    public String getTransactionToken(){
        return this.getData().optString("transaction_token", "");
    }

    /**
     * The amount is returned as text rather than a number: 0.05 in the data becomes "0.05", and
     * callers must parse it themselves.
     */
    public String getAmount(){
        return this.getData().optString("amount", "");
    }

    public String getCallbackUrl(){
        return this.getData().optString("callback_url", "");
    }

    public String getShowPaymentUrl(){
        return this.getData().optString("show_paymentUrl", "");
    }
}
