/*
 * Plain holder of public view references for an account form with phone, email and country inputs,
 * a primary button, an alert message and a loader. Every view field starts null and must be
 * assigned before use.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l2.fragment.vh;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class VtnForgotPasswordL2AccountFormVH{

    public View root;

    /**
     * Created with the holder, so the header fields can be assigned without a null check on this
     * reference.
     */
    public VtnForgotPasswordL2HeaderL1VH mHeaderVH = new VtnForgotPasswordL2HeaderL1VH();

    public View hld_input_phone;
    public View hld_phone_prefix;
    public TextView label_phone_prefix;
    public EditText input_phone;
    public View hld_form_or;
    public View hld_input_email;
    public EditText input_email;
    public View hld_input_country;
    public View overlay_trigger_country;
    public EditText input_country;
    public View hld_btn_action_primary;
    public Button btn_action_primary;

    public View hld_form_alert_message;
    public TextView form_alert_message;
    public View form_loader;
}
