/*
 * Validates a mobile number form together with the shared terms-consent checkbox. It locks the
 * form and shows a loader while the subclass's executeMobileVerify sends the request, then handles
 * the JSON reply. An error reply is shown in the form's alert banner, and a success reply calls
 * processOnMobileVerified. triggerMobileVerify locks the form and only
 * handleOnMobileVerifyResponse unlocks it, so every request must be answered through that method.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v2.fragment;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;

import org.json.JSONObject;

abstract class VtnFormManagerMobileVerify {
    private Context mContext=null;
    private VtnPaymentFragmentV2VH mVH;

    public VtnFormManagerMobileVerify(@NonNull Context context, @NonNull VtnPaymentFragmentV2VH vh) {
        this.mContext=context;
        this.mVH=vh;
    }

    /**
     * Only one message is shown, and an empty number takes priority over missing consent. For
     * example, an empty number with the box unchecked shows the phone-number message, while a
     * filled number with the box unchecked shows the consent message.
     */
    public boolean isValidFormFields() {
        String errorMsg = null, mobile_number = null, termsConsentErrorMsg=null;
        boolean consentChecked=false;

        mVH.mFormMobileVH.input_mobile_number.setError(null);
        mobile_number = VtnUtils.normalizeText(mVH.mFormMobileVH.input_mobile_number.getText().toString());
        consentChecked = mVH.consent_checkbox.isChecked();
        mVH.mFormMobileVH.form_mobile_alert_message.setVisibility(View.GONE);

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
            mVH.mFormMobileVH.form_mobile_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormMobileVH.form_mobile_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.mFormMobileVH.form_mobile_alert_message.setText(errorMsg);
            return false;
        }
        return true;
    }

    private void setFormFieldsEnabledState(boolean enabled) {
        mVH.mFormMobileVH.btn_verify_mobile.setEnabled(enabled);
        mVH.mFormMobileVH.input_mobile_number.setEnabled(enabled);
    }

    public void triggerMobileVerify() {
        // When validation fails the method returns and leaves the form enabled for correction.
        if (!isValidFormFields()) return;

        setFormFieldsEnabledState(false);
        mVH.mFormMobileVH.mobile_form_loader.setVisibility(View.VISIBLE);
        executeMobileVerify();
    }

    /**
     * This runs after the form is locked; the implementation must pass the reply to
     * handleOnMobileVerifyResponse to unlock it.
     */
    public abstract void executeMobileVerify();

    /**
     * A null reply, or one without a "response" object, returns early and leaves the form disabled
     * with the loader showing. The success branch does not change the alert banner.
     */
    public void handleOnMobileVerifyResponse(JSONObject responseObject) {
        if (mContext == null) return;
        if (responseObject == null) return;

        responseObject = responseObject.optJSONObject("response");
        if (responseObject == null) return;

        VtnPageData pageData = new VtnPageData(responseObject);

        setFormFieldsEnabledState(true);
        mVH.mFormMobileVH.mobile_form_loader.setVisibility(View.GONE);

        if (pageData.isErrorResponse()) {
            mVH.mFormMobileVH.form_mobile_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormMobileVH.form_mobile_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.mFormMobileVH.form_mobile_alert_message.setText(pageData.getMessage());
        } else if (pageData.isSuccessResponse()) {
            processOnMobileVerified();
        }
    }

    /**
     * Called on success with no arguments, so the reply's contents are not passed on.
     */
    protected abstract void processOnMobileVerified();
}
