/*
 * Plain field holder for a coupon code form: the code input, its label and status texts, a button
 * with its wrapper, a loader and an alert text. All fields start null, since the class has no
 * constructor or setup.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v2.fragment.vh;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class VtnPaymentV2FormCouponVH {

    public View hld_form_coupon_code;

    public View hld_btn_coupon;
    public TextView btn_coupon;

    public TextView label_coupon_code;
    public TextView label_coupon_status;
    public EditText input_coupon_code;

    public View form_loader;
    public View hld_lbl_coupon_code;

    public TextView form_alert_message;
}
