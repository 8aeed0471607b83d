/*
 * Plain field holder for a web mobile number form: a section header, a prefix text and wrapper,
 * the number input, a verify button with wrapper, a loader and an alert text. All fields start
 * null, since the class has no constructor or setup.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v2.fragment.vh;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class VtnPaymentV2FormMobileWebVH {
    public View hld_section_header;
    public TextView label_section_header;
    public View hld_form_mobile_web;
    public View hld_input_prefix;

    public View hld_btn_verify_mobile_web;

    public TextView lbl_input_prefix;
    public EditText input_web_mobile_number;

    public View form_loader;
    public TextView btn_verify_mobile_web;
    public TextView form_alert_message;
}
