/*
 * Maps a checkout payment widget onto typed nodes. Each object-valued data key is fetched through
 * the base widget's lookup and wrapped in its node type on every call: plans, coupon, checkout
 * payment, the Stripe, Razorpay and Paytm blocks, the user, and the upgrade, login and success
 * addresses. Payment modes become a list and the disclaimer is plain text. Three flags come from
 * the meta object rather than from data.
 */
package com.jalnelin.base.v2.model.widget.data.payment;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.node.coupon.VtnNodeCoupon;
import com.jalnelin.base.v2.model.node.payment.checkout.VtnNodeCheckoutPayment;
import com.jalnelin.base.v2.model.node.payment.mode.VtnNodePaymentMode;
import com.jalnelin.base.v2.model.node.payment.paytm.VtnNodePaytmPay;
import com.jalnelin.base.v2.model.node.payment.razorPay.VtnNodeRazorPay;
import com.jalnelin.base.v2.model.node.payment.stripe.VtnNodeStripe;
import com.jalnelin.base.v2.model.node.plan.VtnNodePaymentPlan;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*******************************
{
  "widget": {
    "content_type": "list",
    "title": "plans",
    "content": {},
    "data": {
      "plans": "{{ plans }}",
      "coupon": {},
      "checkout_payment": {},
      "razorpay_payment": null,
      "paytm_payment": null,
      "stripe": null,
      "upgradeSubscription": {
        "method": "POST",
        "auth": true,
        "path": "/api/payment/theme/razorpay/update/"
      },
      "loginURL": {
        "method": "POST",
        "auth": true,
        "path": "/api/auth/login/google/url/?redirect_url=/login/success/"
      },
      "disclaimer_text": "By above payment details you are confirming your subscription for <b>{{ plans.duration }} {{ plans.duration_period }}</b>. Please review our <u>Terms Of Use</u> if you want to cancel your subscription.",
      "payment_modes": "",
      "user": {},
      "successURL": "/subscriptions/confirm/"
    },
    "theme": "{\"styles\":[]}",
    "meta": {
      "cardDetailsAvailableYN": "{{ payment_method_id|default:'N' }}",
      "isCouponAvailableYN": "{{ intent_coupon|default:'Y' }}",
      "isSVODYN": "{{ intent_mode|default:'' }}"
    },
    "status": "success"
  }
}
*******************************/

public class VtnCheckoutPaymentWidget  extends VtnBaseWidget {

    public VtnCheckoutPaymentWidget(JSONObject widget_json){
        super(widget_json);
    }

    public VtnNodePaymentPlan getPlan(){
        return new VtnNodePaymentPlan(
                    getJSONObjectDataItem("plans")
                );
    }

    public VtnNodeCoupon getCoupon(){
        return new VtnNodeCoupon(
                    getJSONObjectDataItem("coupon")
                );
    }

    public VtnNodeCheckoutPayment getCheckoutPayment(){
        return new VtnNodeCheckoutPayment(
                    getJSONObjectDataItem("checkout_payment")
                );
    }

    public VtnNodeStripe getStripe(){
        return new VtnNodeStripe(
                    getJSONObjectDataItem("stripe")
                );
    }

    public VtnNodeRazorPay getRazorPay() {
        return new VtnNodeRazorPay(
                    getJSONObjectDataItem("razorpay_payment")
                );
    }

    public VtnNodePaytmPay getPaytmPay(){
        return new VtnNodePaytmPay(
                    getJSONObjectDataItem("paytm_payment")
                );
    }

    public VtnNodeUrl getUpgradeSubscriptionURL(){
        return new VtnNodeUrl(
                    getJSONObjectDataItem("upgradeSubscription")
                );
    }

    public VtnUserData getUser(){
        return new VtnUserData(
                    getJSONObjectDataItem("user")
                );
    }

    public VtnNodeUrl getSuccessURL(){
        return new VtnNodeUrl(
                    getJSONObjectDataItem("successURL")
                );
    }

    public VtnNodeUrl getLoginURL(){
        return new VtnNodeUrl(
                    getJSONObjectDataItem("loginURL")
                );
    }

    /**
     * The example text carries HTML and template placeholders. It is returned as stored, or as an
     * empty string when the key is missing or null.
     */
    public String getDisclaimerText(){
        return getData().optString("disclaimer_text", "");
    }

    /**
     * Each call builds a fresh list, and an absent array, where the lookup returns null, gives an
     * empty list.
     */
    public List<VtnNodePaymentMode> getPaymentModes(){
        List<VtnNodePaymentMode> list = new ArrayList<VtnNodePaymentMode>();

        JSONArray jsonArray = this.getJSONArrayDataItem("payment_modes");
        if(jsonArray != null) {
            // Entries are not filtered: optJSONObject yields null for an element that is not an
            // object, and that null is passed to the VtnNodePaymentMode constructor. The list
            // therefore always has the array's length.
            for(int i=0; i < jsonArray.length(); i++){
                list.add(
                        new VtnNodePaymentMode(
                                jsonArray.optJSONObject(i)
                        )
                );
            }
        }
        return list;
    }

    /**
     * optBoolean accepts a JSON boolean or the strings "true" and "false" in any case. Anything
     * else, including a "Y" or "N" string, returns the false default.
     */
    public boolean cardDetailsAvailableYN(){
        return this.getMeta().optBoolean("cardDetailsAvailableYN", false);
    }

    /**
     * This flag is read the same way as the one above. The example meta holds a template string,
     * which is neither a boolean nor "true" or "false", so it yields false.
     */
    public boolean isCouponAvailableYN(){
        return this.getMeta().optBoolean("isCouponAvailableYN", false);
    }

    /**
     * Also read from meta rather than data, and a missing key gives false.
     */
    public boolean isSVODYN(){
        return this.getMeta().optBoolean("isSVODYN", false);
    }
}
