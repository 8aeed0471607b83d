/*
 * Runs the same validate, lock, request and unlock cycle as the native mobile form, but against
 * the web-mobile section of the view holder. triggerMobileVerify checks the number and the shared
 * consent checkbox, disables the input and button, and shows the loader before executeMobileVerify
 * runs. handleOnMobileVerifyResponse unlocks them and either shows the server's error or passes
 * the parsed page data to processOnMobileVerified. Here setFormFieldsEnabledState is public, so
 * outside code can lock or unlock the inputs directly.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v2.fragment;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;

import org.json.JSONObject;

abstract class VtnFormManagerMobileWebVerify {
    private Context mContext=null;
    private VtnPaymentFragmentV2VH mVH;

    public VtnFormManagerMobileWebVerify(@NonNull Context context, @NonNull VtnPaymentFragmentV2VH vh) {
        this.mContext=context;
        this.mVH=vh;
    }

    /**
     * An empty number takes priority over missing consent, so only the first failure is shown. The
     * banner is hidden before the checks, so a successful check leaves no old error on screen.
     */
    public boolean isValidFormFields() {
        String errorMsg = null, mobile_number = null, termsConsentErrorMsg=null;
        boolean consentChecked=false;

        mVH.mFormMobileWebVH.input_web_mobile_number.setError(null);
        mobile_number = VtnUtils.normalizeText(mVH.mFormMobileWebVH.input_web_mobile_number.getText().toString());
        consentChecked = mVH.consent_checkbox.isChecked();
        mVH.mFormMobileWebVH.form_alert_message.setVisibility(View.GONE);

        if (VtnUtils.isEmptyStr(mobile_number)) {
            errorMsg = mContext.getString(R.string.vstr_please_enter_phone_number);
        }

        if (!consentChecked) {
            termsConsentErrorMsg = mContext.getString(R.string.vstr_please_accept_terms_conditions_to_proceed);
            if (errorMsg == null) {
                errorMsg=termsConsentErrorMsg;
            }
        }

        if (errorMsg != null) {
            mVH.mFormMobileWebVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormMobileWebVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.mFormMobileWebVH.form_alert_message.setText(errorMsg);
            return false;
        }
        return true;
    }

    /**
     * Public so that callers outside the trigger and response cycle can toggle the input and
     * verify button.
     */
    public void setFormFieldsEnabledState(boolean enabled) {
        mVH.mFormMobileWebVH.btn_verify_mobile_web.setEnabled(enabled);
        mVH.mFormMobileWebVH.input_web_mobile_number.setEnabled(enabled);
    }

    public void triggerMobileVerify() {
        if (!isValidFormFields()) return;

        setFormFieldsEnabledState(false);
        mVH.mFormMobileWebVH.form_loader.setVisibility(View.VISIBLE);
        executeMobileVerify();
    }

    public abstract void executeMobileVerify();

    public void handleOnMobileVerifyResponse(JSONObject responseObject) {
        if (mContext == null) return;
        if (responseObject == null) return;

        // The inner object goes into a separate variable so that the full outer reply can still be
        // traced on success.
        JSONObject dataObject = responseObject.optJSONObject("response");
        if (dataObject == null) return;

        VtnPageData pageData = new VtnPageData(dataObject);

        // This runs before the branch below, so the form is unlocked for both error and success
        // replies.
        setFormFieldsEnabledState(true);
        mVH.mFormMobileWebVH.form_loader.setVisibility(View.GONE);

        if (pageData.isErrorResponse()) {
            mVH.mFormMobileWebVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormMobileWebVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.mFormMobileWebVH.form_alert_message.setText(pageData.getMessage());
        } else if (pageData.isSuccessResponse()) {
            VtnLog.trace(String.valueOf(responseObject));
            processOnMobileVerified(pageData);
        }
    }

    /**
     * Receives the parsed success data so the subclass can read fields from the verification
     * reply.
     */
    protected abstract void processOnMobileVerified(VtnPageData pageData);
}
