/*
 * Holds the registration form's views, filled in by the fragment's layout setup: inputs, terms
 * checkbox and text, message banner, loaders, buttons, and the country-code spinner.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.custom.register.v1;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

class VtnAuthCustomRegisterV1FragmentVH {
    public View mBtnVerifyMobile;

    public EditText mView_name;
    public EditText mView_email;
    public EditText mView_phone;
    public EditText mView_password;
    public EditText mView_confirm_password;
    public CheckBox mView_agree_checkbox;
    public TextView mView_agree_text;

    public TextView mFormMessageView;

    public View     mView_back_button;
    public View     hld_terms_agree;

    public View     mFormHldView;
    public View     mFormLoaderView;

    public View     mHldPageScrollContent;

    public View     mHldUserSuccessScreen;
    public View     mUserRegLoader;
    public TextView mUserRegMsg;

    public Spinner mView_country_code;
}
