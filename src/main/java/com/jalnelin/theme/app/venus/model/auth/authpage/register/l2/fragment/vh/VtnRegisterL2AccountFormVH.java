/*
 * Holds references to the views of the account registration form so other code can reach them by
 * field, and has no behaviour of its own. All fields are public and stay null until assigned,
 * except mHeaderVH, which is built with the object.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register.l2.fragment.vh;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class VtnRegisterL2AccountFormVH {
    public View root;
    public VtnRegisterL2HeaderL1VH mHeaderVH = new VtnRegisterL2HeaderL1VH();
    public TextView form_alert_message;
    public EditText input_name;
    public EditText input_email;
    public TextView label_phone_prefix;
    public EditText input_phone;
    public EditText input_country;
    public EditText input_password;
    public EditText input_confirm_password;
    public TextView label_terms_agree;
    public Button btn_action_primary;
    public View form_loader;
    public View overlay_trigger_country;


    /**
     * View references kept beside the typed widgets above, and likewise null until assigned.
     */
    public View hld_form_alert_message;
    public View hld_input_name;
    public View hld_input_email;
    public View hld_phone_prefix;
    public View hld_input_phone;
    public View hld_input_country;
    public View hld_input_password;
    public View hld_input_confirm_password;
    public View hld_terms_agree;
    public View hld_btn_action_primary;
}
