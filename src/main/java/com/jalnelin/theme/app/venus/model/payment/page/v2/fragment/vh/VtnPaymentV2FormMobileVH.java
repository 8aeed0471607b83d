/*
 * Plain field holder for a mobile number form: its container and label, a prefix text and wrapper,
 * the number input, a verify button with wrapper, an alert text and a loader. All fields start
 * null.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v2.fragment.vh;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class VtnPaymentV2FormMobileVH {
    public View hld_form_mobile;
    public View hld_lbl_pay_by_mobile;
    public View hld_input_prefix;

    public View hld_btn_verify_mobile;

    public TextView label_pay_by_mobile;
    public TextView lbl_input_prefix;
    public EditText input_mobile_number;

    public TextView form_mobile_alert_message;
    public TextView btn_verify_mobile;

    public View mobile_form_loader;
}
