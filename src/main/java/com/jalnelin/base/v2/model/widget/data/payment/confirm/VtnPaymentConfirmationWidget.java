/*
 * Exposes the payment confirmation text from the widget's data. The example shows it can hold HTML
 * markup, and a missing or null value yields an empty string.
 */
package com.jalnelin.base.v2.model.widget.data.payment.confirm;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

/*****************
example 

{
  "id":5996,
  "data":{
    "payment_message":"Thanks! Your payment was successful (ID: <b>2</b>)."
  }
}
********************/

public class VtnPaymentConfirmationWidget extends VtnBaseWidget {

    public VtnPaymentConfirmationWidget(JSONObject jsonElem) {
        super(jsonElem);
    }

    public String getPaymentMessage(){
	    return getData().optString("payment_message", "");
    }
}
