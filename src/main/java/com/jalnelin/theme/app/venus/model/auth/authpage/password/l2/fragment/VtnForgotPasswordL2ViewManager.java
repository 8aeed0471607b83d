/*
 * Controls which of five reset-password screens is visible and fills their titles, hints and
 * button labels from the hybrid form widget's configuration. togglePageFrame shows exactly one
 * container and hides the other four. setupFields and updateLabels read the same widget passed in
 * at construction and only write to the view holder.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l2.fragment;

import android.content.Context;
import android.view.View;

import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnUtils;

public class VtnForgotPasswordL2ViewManager {
    /**
     * Each value selects exactly one container in togglePageFrame.
     */
    public enum PAGE_FRAME {
        FORM_ACCOUNT,
        FORM_OTP,
        CHOOSE_COUNTRY,
        FORM_FORGOT_PASSWORD,
        FORGOT_CONFIRMATION;
    }
    private final VtnForgotPasswordL2FragmentVH mVH;
    private final VtnHybridFormWidget mVtnHybridFormWidget;
    /**
     * The context argument is not stored or used.
     */
    public VtnForgotPasswordL2ViewManager(Context context, VtnForgotPasswordL2FragmentVH vh, VtnHybridFormWidget w){
        mVH     = vh;
        mVtnHybridFormWidget = w;
    }

    public void setupFields(){
        // Email and phone are checked on their own, so both, one or neither holder can be visible.
        mVH.mFormAccountVH.hld_input_email.setVisibility(mVtnHybridFormWidget.meta_field_email().canShow() ? (View.VISIBLE) : (View.GONE));
        mVH.mFormAccountVH.hld_input_phone.setVisibility(!mVtnHybridFormWidget.meta_field_phoneNumber().canShow() ? (View.GONE) : (View.VISIBLE));
    }

    /**
     * Every text passes through VtnUtils.formatHTML, except the confirmation subtitle, which uses
     * formatHTMLURLSpan.
     */
    public void updateLabels(){
        mVH.mFormAccountVH.mHeaderVH.label_header_text.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.getTitle()));
        mVH.mFormAccountVH.input_email.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_email().getPlaceHolder()));
        mVH.mFormAccountVH.input_phone.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_phoneNumber().getPlaceHolder()));
        mVH.mFormAccountVH.input_country.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_countrySelection().getLabel()));
        // When the send-OTP action is shown, its label replaces the widget's generic primary
        // action label on the account form button.
        mVH.mFormAccountVH.btn_action_primary.setText(VtnUtils.formatHTML( mVtnHybridFormWidget.meta_field_action_sendOTP().canShow() ? (mVtnHybridFormWidget.field_action_sendOTP().getLabel()) : (mVtnHybridFormWidget.getPrimaryActionButton().getLabel()) ));
        mVH.mChooseCountryVH.mHeaderVH.label_header_text.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_countrySelection().getLabel()));
        mVH.mFormOtpVH.mHeaderVH.label_header_text.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_verify_otp().getLabel()));
        mVH.mFormOtpVH.btn_action_primary.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_action_validateOTPBtn().getLabel()));
        mVH.mFormOtpVH.label_resend_otp.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_action_resendOTPBtn().getLabel()));
        mVH.mFormForgotVH.label_form_title.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.getTitle()));
        mVH.mFormForgotVH.input_password.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_password().getPlaceHolder()));
        mVH.mFormForgotVH.input_confirm_password.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_confirm_password().getPlaceHolder()));
        mVH.mFormForgotVH.btn_action_primary.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.getPrimaryActionButton().getLabel()));
        mVH.mForgotConfirmationVH.label_form_title.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_password_confirmation().getLabel()));
        mVH.mForgotConfirmationVH.label_form_sub_title.setText(VtnUtils.formatHTMLURLSpan(mVtnHybridFormWidget.field_password_confirmation().getMessage()));
    }

    public void togglePageFrame( PAGE_FRAME frame ){
        // All flags start false and the switch sets exactly one, so one container is visible and
        // the rest are GONE. For example, FORM_OTP shows only mFormOtpVH.root.
        boolean showForm_AccountContainer   = false;
        boolean showForm_OtpContainer       = false;
        boolean showForm_CountryContainer   = false;
        boolean showForm_ForgotContainer   = false;
        boolean showForm_ConfirmationContainer = false;

        switch (frame){
            case FORM_ACCOUNT:
                showForm_AccountContainer = true;
                break;
            case FORM_OTP:
                showForm_OtpContainer = true;
                break;
            case CHOOSE_COUNTRY:
                showForm_CountryContainer = true;
                break;
            case FORM_FORGOT_PASSWORD:
                showForm_ForgotContainer = true;
                break;
            case FORGOT_CONFIRMATION:
                showForm_ConfirmationContainer = true;
                break;
        }

        mVH.mFormAccountVH.root.setVisibility((showForm_AccountContainer)?(View.VISIBLE):(View.GONE));
        mVH.mFormOtpVH.root.setVisibility((showForm_OtpContainer)?(View.VISIBLE):(View.GONE));
        mVH.mChooseCountryVH.root.setVisibility((showForm_CountryContainer)?(View.VISIBLE):(View.GONE));
        mVH.mFormForgotVH.root.setVisibility((showForm_ForgotContainer)?(View.VISIBLE):(View.GONE));
        mVH.mForgotConfirmationVH.root.setVisibility((showForm_ConfirmationContainer)?(View.VISIBLE):(View.GONE));
    }
}
