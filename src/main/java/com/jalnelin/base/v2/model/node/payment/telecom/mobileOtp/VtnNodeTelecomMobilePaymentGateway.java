/*
 * Endpoints for an OTP-based telecom payment, one to send the code and one to confirm it. Each is
 * the DataURL entry of its own block, read through getUrlOfType with an empty default.
 */
package com.jalnelin.base.v2.model.node.payment.telecom.mobileOtp;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeTelecomMobilePaymentGateway extends VtnBaseNode {
    public VtnNodeTelecomMobilePaymentGateway(JSONObject obj) {
        super(obj);
    }

    public String getSendOtpURL() {
        return getUrlOfType("send_otp", "DataURL", "");
    }

    public String getConfirmOtpURL() {
        return getUrlOfType("confirm_otp", "DataURL", "");
    }
}
