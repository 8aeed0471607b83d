/*
 * Plain field holder for an OTP form: its container, the code input, a verify button and its
 * wrapper, an alert text, a resend view and a loader.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v2.fragment.vh;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class VtnPaymentV2FormOtpVH {

    public View hld_form_otp;
    public View hld_btn_verify_otp;

    public EditText input_otp;

    public TextView btn_verify_otp;
    public TextView form_otp_alert_message;
    public View resend_otp;
    public View otp_form_loader;
}
