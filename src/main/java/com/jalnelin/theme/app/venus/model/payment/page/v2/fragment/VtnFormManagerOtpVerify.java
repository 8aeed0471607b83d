/*
 * Handles the OTP entry step. triggerOtpVerify requires a non-empty code and the shared consent
 * checkbox, disables the code field and button, shows a loader, and then calls the subclass's
 * executeOtpVerify. handleOnOtpVerifyResponse unlocks the form and either displays the server's
 * error or calls processOnOtpVerified. showOtpSentMessage writes to the same alert banner with
 * success styling, so it replaces any error currently shown there.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v2.fragment;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;

import org.json.JSONObject;

abstract class VtnFormManagerOtpVerify {
    private Context mContext=null;
    private VtnPaymentFragmentV2VH mVH;

    public VtnFormManagerOtpVerify(@NonNull Context context, @NonNull VtnPaymentFragmentV2VH vh) {
        this.mContext=context;
        this.mVH=vh;
    }

    /**
     * Clears the field error and hides the banner first. An empty code takes priority over missing
     * consent, so with both missing only the "enter OTP" message appears.
     */
    public boolean isValidFormFields() {
        String errorMsg = null, otp_field = null, termsConsentErrorMsg=null;
        boolean consentChecked=false;

        mVH.mFormOtpVH.input_otp.setError(null);
        otp_field = VtnUtils.normalizeText(mVH.mFormOtpVH.input_otp.getText().toString());
        consentChecked = mVH.consent_checkbox.isChecked();
        mVH.mFormOtpVH.form_otp_alert_message.setVisibility(View.GONE);

        if (VtnUtils.isEmptyStr(otp_field)) {
            errorMsg = mContext.getString(R.string.vstr_please_enter_otp);
        }

        if (!consentChecked) {
            termsConsentErrorMsg = mContext.getString(R.string.vstr_please_accept_terms_conditions_to_proceed);
            if (errorMsg == null) {
                errorMsg=termsConsentErrorMsg;
            }
        }

        if (errorMsg != null) {
            mVH.mFormOtpVH.form_otp_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormOtpVH.form_otp_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.mFormOtpVH.form_otp_alert_message.setText(errorMsg);
            return false;
        }
        return true;
    }

    private void setFormFieldsEnabledState(boolean enabled) {
        mVH.mFormOtpVH.btn_verify_otp.setEnabled(enabled);
        mVH.mFormOtpVH.input_otp.setEnabled(enabled);
    }

    public void triggerOtpVerify() {
        if (!isValidFormFields()) return;

        setFormFieldsEnabledState(false);
        mVH.mFormOtpVH.otp_form_loader.setVisibility(View.VISIBLE);
        executeOtpVerify();
    }

    /**
     * The implementation must route its reply to handleOnOtpVerifyResponse, which is the only
     * place the form is unlocked after a trigger.
     */
    protected abstract void executeOtpVerify();

    /**
     * A null reply, or one without a "response" object, returns early and leaves the form disabled
     * with the loader visible. On success the banner is left unchanged.
     */
    public void handleOnOtpVerifyResponse(JSONObject responseObject) {
        if (mContext == null) return;
        if (responseObject == null) return;

        responseObject = responseObject.optJSONObject("response");
        if (responseObject == null) return;

        VtnPageData pageData = new VtnPageData(responseObject);

        setFormFieldsEnabledState(true);
        mVH.mFormOtpVH.otp_form_loader.setVisibility(View.GONE);

        if (pageData.isErrorResponse()) {
            mVH.mFormOtpVH.form_otp_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormOtpVH.form_otp_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.mFormOtpVH.form_otp_alert_message.setText(pageData.getMessage());
        } else if (pageData.isSuccessResponse()) {
            processOnOtpVerified();
        }
    }

    /**
     * Changes only the banner and leaves the loader and the enabled state as they are, so it can
     * be called whether or not a verification is in progress.
     */
    public void showOtpSentMessage() {
        mVH.mFormOtpVH.form_otp_alert_message.setVisibility(View.VISIBLE);
        mVH.mFormOtpVH.form_otp_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_success);
        mVH.mFormOtpVH.form_otp_alert_message.setText(R.string.vstr_resend_otp_success);
    }

    protected abstract void processOnOtpVerified();
}
