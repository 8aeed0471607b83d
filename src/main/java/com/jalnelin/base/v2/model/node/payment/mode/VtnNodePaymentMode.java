/*
 * Describes one payment mode offered to the user. It holds the type and name, the plans sold
 * through the mode, the coupon and custom-terms switches, and nested settings for an input field,
 * a phone prefix and two telecom gateways, one OTP-based and one web-based. Scalar getters read
 * keys with org.json defaults. Nested getters wrap a sub-object in a new node on each call, and
 * getPlans rebuilds its list each time.
 */
package com.jalnelin.base.v2.model.node.payment.mode;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.input.VtnNodeInputField;
import com.jalnelin.base.v2.model.node.payment.telecom.mobileOtp.VtnNodeTelecomMobilePaymentGateway;
import com.jalnelin.base.v2.model.node.payment.telecom.mobileWeb.VtnNodeTelecomMobileWebPaymentGateway;
import com.jalnelin.base.v2.model.node.plan.VtnNodePlan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnNodePaymentMode extends VtnBaseNode {
    public VtnNodePaymentMode(JSONObject obj) {
        super(obj);
    }

    public String getType() {
        return getObj().optString("type", "");
    }

    public String getPaymentModeName() {
        return getObj().optString("mode_name", "");
    }

    public List<VtnNodePlan> getPlans() {
        // Plans keep the array's order. When "plans" is missing or is not an array, the result is
        // an empty list rather than null.
        List<VtnNodePlan> entities = new ArrayList<>();
        JSONArray arr = getObj().optJSONArray("plans");
        if(arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                entities.add(
                        new VtnNodePlan(arr.optJSONObject(i))
                );
            }
        }
        return entities;
    }

    public boolean isCouponEnabled() {
        return getObj().optBoolean("isCouponEnabled", false);
    }

    /**
     * Defaults to false. getCustomTermsText still returns its text whatever this flag says.
     */
    public boolean canShowCustomTermsTextYN() {
        return getObj().optBoolean("canShowCustomTermsTextYN", false);
    }

    public String getCustomTermsText() {
        return getObj().optString("custom_terms_text", "");
    }

    public VtnNodeInputField getInputField() {
        return new VtnNodeInputField(getJSONObject(getObj(), "input_field"));
    }

    public String getPhoneNumberPrefix() {
        return getObj().optString("phone_number_prefix", "");
    }

    public VtnNodeTelecomMobilePaymentGateway getMobilePaymentGateway() {
        return new VtnNodeTelecomMobilePaymentGateway(getJSONObject(getObj(), "mobile_payment_gateway"));
    }

    public VtnNodeTelecomMobileWebPaymentGateway getMobileWebPaymentGateway() {
        return new VtnNodeTelecomMobileWebPaymentGateway(getJSONObject(getObj(), "mobile_web_payment_gateway"));
    }

}
