/*
 * Plain holder of public view references for a form with a title, password and confirm-password
 * inputs, a primary button, an alert message and a loader. The header holder is created eagerly;
 * every view field starts null until bound.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l2.fragment.vh;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class VtnForgotPasswordL2ForgotVH {

    public View root;

    public VtnForgotPasswordL2HeaderL1VH mHeaderVH = new VtnForgotPasswordL2HeaderL1VH();

    public View hld_form_title;
    public TextView label_form_title;

    public View hld_input_password;
    public EditText input_password;
    public View hld_input_confirm_password;
    public EditText input_confirm_password;
    public View hld_btn_action_primary;
    public Button btn_action_primary;

    public View hld_form_alert_message;
    public TextView form_alert_message;
    public View form_loader;
}
