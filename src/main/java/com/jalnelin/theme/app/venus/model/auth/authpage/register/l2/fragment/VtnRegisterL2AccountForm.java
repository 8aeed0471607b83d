/*
 * Validates the register account form and drives its submit flow, leaving the actual submission
 * and success handling to subclasses. triggerAccountFormAction runs isValidFormFields first. If
 * the form passes and a widget is given, it either hands off to executeFirebaseAuthAction or
 * disables the form, shows the loader and calls executeAccountFormAction. The reply then goes to
 * handleOnAccountFormResponse, which restores the form and either shows the reply's message or
 * passes a success to processOnAccountFormResponse. The account form views in the shared view
 * holder must be bound before any call.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register.l2.fragment;

import android.content.Context;
import android.view.View;

import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;

import org.json.JSONObject;

abstract class VtnRegisterL2AccountForm {

    private final Context mContext;
    private final VtnRegisterL2FragmentVH mVH;

    public VtnRegisterL2AccountForm(Context context, VtnRegisterL2FragmentVH vh) {
        mContext = context;
        mVH = vh;
    }

    /**
     * Checks every field even after one fails, so each bad field gets its own inline error. The
     * banner shows only the first message found, in the order name, phone, email, password,
     * confirm. Example: an empty name and the password "abc" mark both fields, and the banner asks
     * for the name.
     */
    public boolean isValidFormFields() {
        String error_message = null;
        // Clears inline errors left by an earlier check, so only the current problems are marked.
        mVH.mFormAccountVH.input_name.setError(null);
        mVH.mFormAccountVH.input_phone.setError(null);
        mVH.mFormAccountVH.input_email.setError(null);
        mVH.mFormAccountVH.input_password.setError(null);
        mVH.mFormAccountVH.input_confirm_password.setError(null);

        String name = VtnUtils.normalizeText(mVH.mFormAccountVH.input_name.getText().toString());
        String phone = VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
        String email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());
        String password = VtnUtils.normalizeText(mVH.mFormAccountVH.input_password.getText().toString());
        String confirm_pass = VtnUtils.normalizeText(mVH.mFormAccountVH.input_confirm_password.getText().toString());

        // Hidden up front so a passing check leaves no banner from an earlier attempt.
        mVH.mFormAccountVH.hld_form_alert_message.setVisibility(View.GONE);
        mVH.mFormAccountVH.form_alert_message.setVisibility(View.GONE);
        if (VtnUtils.isEmptyStr(name)) {
            error_message = mContext.getString(R.string.vstr_please_enter_name);
            mVH.mFormAccountVH.input_name.setError(error_message);
        }
        if (VtnUtils.isEmptyStr(phone)) {
            String error = mContext.getString(R.string.vstr_please_enter_phone_number);
            // Keeps the first message found for the banner; later errors only mark their own
            // field.
            if (error_message == null) {
                error_message = error;
            }
            mVH.mFormAccountVH.input_phone.setError(error);
        }

        if (VtnUtils.isEmptyStr(email)) {
            String error = mContext.getString(R.string.vstr_please_enter_email);
            if (error_message == null) {
                error_message = error;
            }
            mVH.mFormAccountVH.input_email.setError(error);
        } else {
            // Reached only for a non-empty email, so an empty field gets the "enter email" message
            // rather than the "valid email" one.
            if (!VtnUtils.isValidEmail(email)) {
                String error = mContext.getString(R.string.vstr_please_enter_valid_email);
                if (error_message == null) {
                    error_message = error;
                }
                mVH.mFormAccountVH.input_email.setError(error);
            }
        }

        if (VtnUtils.isEmptyStr(password)) {
            String error = mContext.getString(R.string.vstr_please_enter_password);
            if (error_message == null) {
                error_message = error;
            }
            mVH.mFormAccountVH.input_password.setError(error);
        } else {
            // Length is counted on the normalized text. Example: seven characters gets the
            // 8-character message, eight passes.
            if (password != null && password.length() < 8) {
                String error = mContext.getString(R.string.vstr_password_must_be_8_chars_long);
                if (error_message == null) {
                    error_message = error;
                }
                mVH.mFormAccountVH.input_password.setError(error);
            }
        }

        if (VtnUtils.isEmptyStr(confirm_pass)) {
            String error = mContext.getString(R.string.vstr_please_enter_confirm_password);
            if (error_message == null) {
                error_message = error;
            }
            mVH.mFormAccountVH.input_confirm_password.setError(error);
        } else {
            // Compared against the password even when the password itself failed. Example: "abc"
            // and "abd" mark the password as too short and the confirm field as not matching.
            if (password != null
                    && !VtnUtils.isEmptyStr(confirm_pass)
                    && !password.equals(confirm_pass)) {
                String error = mContext.getString(R.string.vstr_confirm_password_is_not_matching);
                if (error_message == null) {
                    error_message = error;
                }
                mVH.mFormAccountVH.input_confirm_password.setError(error);
            }
        }

        // A non-null message means at least one field failed, so the banner is shown with the
        // error background and the form is rejected.
        if (error_message != null) {
            mVH.mFormAccountVH.hld_form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormAccountVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormAccountVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.mFormAccountVH.form_alert_message.setText(error_message);
            return false;
        }
        return true;
    }

    /**
     * Switches the name, phone, email and password inputs and the primary button together, so the
     * form is locked or unlocked as one.
     */
    private void setFormFieldsEnabledState(final boolean isEnabled) {
        mVH.mFormAccountVH.input_name.setEnabled(isEnabled);
        mVH.mFormAccountVH.input_phone.setEnabled(isEnabled);
        mVH.mFormAccountVH.input_email.setEnabled(isEnabled);
        mVH.mFormAccountVH.input_password.setEnabled(isEnabled);
        mVH.mFormAccountVH.input_confirm_password.setEnabled(isEnabled);
        mVH.mFormAccountVH.btn_action_primary.setEnabled(isEnabled);
    }

    public void triggerAccountFormAction(final VtnHybridFormWidget formWidget) {
        if (!isValidFormFields()) {
            return;
        }
        // Validation runs before this check, so field errors still appear when no widget is given.
        if (formWidget == null) {
            return;
        }
        // This path neither disables the fields nor shows the loader; the subclass handles the
        // whole step.
        if (formWidget.hasFirebaseOTPAuth()) {
            executeFirebaseAuthAction();
            return;
        }
        // Locks the form and shows the loader before the subclass submits, so it cannot be edited
        // or submitted again while waiting.
        setFormFieldsEnabledState(false);
        mVH.mFormAccountVH.form_loader.setVisibility(View.VISIBLE);
        executeAccountFormAction();
    }

    abstract public void executeFirebaseAuthAction();

    abstract public void executeAccountFormAction();

    public void handleOnAccountFormResponse(JSONObject obj) {
        // A null context or null reply returns without touching any view, so the form keeps
        // whatever enabled and loader state it had.
        if (mContext == null) {
            return;
        }
        if (obj == null) {
            return;
        }
        VtnLog.trace(String.valueOf(obj));

        JSONObject response = obj.optJSONObject("response");
        // A reply with no "response" object only unlocks the form and hides the loader; no message
        // is shown.
        if (response == null) {
            setFormFieldsEnabledState(true);
            mVH.mFormAccountVH.form_loader.setVisibility(View.GONE);
            return;
        }

        final VtnPageData pageData = new VtnPageData(response);
        // The form is restored before branching, so it is usable again after an error as well as
        // after a success.
        setFormFieldsEnabledState(true);
        mVH.mFormAccountVH.form_loader.setVisibility(View.GONE);
        if (pageData.isErrorResponse()) {
            mVH.mFormAccountVH.hld_form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormAccountVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormAccountVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.mFormAccountVH.form_alert_message.setText(pageData.getMessage());
        } else if (pageData.isSuccessResponse()) {
            processOnAccountFormResponse(pageData);
        }
    }

    /**
     * Receives only replies that VtnPageData reports as a success.
     */
    abstract protected void processOnAccountFormResponse(VtnPageData page);
}
