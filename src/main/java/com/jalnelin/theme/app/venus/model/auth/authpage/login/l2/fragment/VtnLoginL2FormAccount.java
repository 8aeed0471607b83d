/*
 * Checks the login form's username and password and manages the form's busy state around one login
 * request. triggerUserLogin validates, disables both inputs and the login button, shows the
 * loader, then calls the abstract executeUserLogin. Whoever sends the request hands the raw reply
 * to handleOnUserLoginResponse, which re-enables the form and hides the loader. It then shows the
 * server's error text or passes a success to processOnUserLoginResponse. Every view is reached
 * through the shared holder's mFormAccountVH, so that holder must be fully bound before any method
 * here runs.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.login.l2.fragment;

import android.content.Context;
import android.view.View;

import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;

import org.json.JSONObject;

abstract class VtnLoginL2FormAccount {

    private final Context              mContext;
    private final VtnLoginL2FragmentVH mVH;

    public abstract void executeUserLogin();
    protected abstract void processOnUserLoginResponse(VtnPageData vtnPageData);

    public VtnLoginL2FormAccount(final Context              context,
                                 final VtnLoginL2FragmentVH vh) {

        this.mContext = context;
        this.mVH = vh;
    }

    /**
     * Clears earlier field errors and hides the alert box first, so a passing check leaves nothing
     * from an earlier failure on screen. It returns false only after writing a single message into
     * the alert.
     */
    public boolean isValidFormFields() {

        mVH.mFormAccountVH.input_username.setError(null);
        mVH.mFormAccountVH.input_password.setError(null);

        final String strEmail    = VtnUtils.normalizeText(mVH.mFormAccountVH.input_username.getText().toString());
        final String strPassword = VtnUtils.normalizeText(mVH.mFormAccountVH.input_password.getText().toString());

        mVH.mFormAccountVH.hld_form_alert_message.setVisibility(View.GONE);
        mVH.mFormAccountVH.form_alert_message.setVisibility(View.GONE);

        boolean isMobile = false;
        if (!VtnUtils.isEmptyStr(strEmail)) {
            // An all-digit entry counts as a mobile number and skips the email-format check. For
            // example "5551234" passes, while "abc" fails isValidEmail and gets the valid-email
            // message.
            if (strEmail.matches("[0-9]+")) { // Only numbers
                isMobile = true;
            }
        }

        String message = null;
        if (VtnUtils.isEmptyStr(strEmail)) {
            message = mContext.getString(R.string.vstr_please_enter_email);
        } else if (!isMobile && !VtnUtils.isValidEmail(strEmail)) {
            message = mContext.getString(R.string.vstr_please_enter_valid_email);
        }
        // Username errors take priority. With both fields empty, only the enter-email message is
        // shown, because the password message is set only when no message exists yet.
        if (VtnUtils.isEmptyStr(strPassword)) {
            if (message == null) {
                message = mContext.getString(R.string.vstr_please_enter_password);
            }
        }

        if (message != null) {

            mVH.mFormAccountVH.hld_form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormAccountVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormAccountVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.mFormAccountVH.form_alert_message.setText(message);
            return false;
        }

        return true;
    }

    private void setFormFieldsEnabledState(final boolean enable) {

        mVH.mFormAccountVH.input_username.setEnabled(enable);
        mVH.mFormAccountVH.input_password.setEnabled(enable);
        mVH.mFormAccountVH.btn_login.setEnabled(enable);
    }

    public void triggerUserLogin() {

        if (!isValidFormFields()) {
            return;
        }

        setFormFieldsEnabledState(false);
        mVH.mFormAccountVH.form_loader.setVisibility(View.VISIBLE);
        executeUserLogin();
    }

    /**
     * mContext is final and set once in the constructor, so its null check only matters when null
     * was passed in. A null reply returns before any view is touched.
     */
    public void handleOnUserLoginResponse(final JSONObject jsonObject) {

        if (mContext == null) {
            return;
        }

        if (jsonObject == null) {
            return;
        }

        JSONObject jsResponse = jsonObject.optJSONObject("response");
        // A reply without a "response" object restores the form but shows no message.
        if (jsResponse == null) {
            setFormFieldsEnabledState(true);
            mVH.mFormAccountVH.form_loader.setVisibility(View.GONE);
            return;
        }

        VtnPageData vtnPageData = new VtnPageData(jsResponse);

        setFormFieldsEnabledState(true);
        mVH.mFormAccountVH.form_loader.setVisibility(View.GONE);

        // A reply that is neither error nor success still restores the form but shows nothing
        // further.
        if (vtnPageData.isErrorResponse()) {

            mVH.mFormAccountVH.hld_form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormAccountVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormAccountVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.mFormAccountVH.form_alert_message.setText(vtnPageData.getMessage());

        } else if (vtnPageData.isSuccessResponse()) {

            processOnUserLoginResponse(vtnPageData);
        }
    }
}
