/*
 * Holds the OTP form's views: the header, alert and heading text, the phone number with its change
 * control, the resend controls, the OTP input grid, the primary action and the loader. Only
 * mHeaderVH is created with the object; the rest stay null until assigned.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register.l2.fragment.vh;

import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

public class VtnRegisterL2OtpFormVH {
    public View root;
    public VtnRegisterL2HeaderL1VH mHeaderVH = new VtnRegisterL2HeaderL1VH();
    public TextView form_alert_message;
    public TextView label_form_head_text;
    public View hld_form_alert_message;
    public View hld_form_head_text;

    public View hld_label_phone_number;
    public TextView label_phone_number;
    public View hld_btn_change_phone;
    public View hld_change_phone;
    public TextView btn_change_phone;
    public View hld_label_tag_text_resend_otp;
    public TextView label_tag_text_resend_otp;
    public View hld_btn_resend_otp;
    public TextView label_resend_otp;

    public View hld_input_otp;
    public GridLayout input_otp_gridView;
    /**
     * Typed as TextView here, not Button as in the account form.
     */
    public TextView btn_action_primary;
    public View form_loader;

    public View hld_btn_action_primary;
}
