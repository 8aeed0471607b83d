/*
 * Validates and submits a form step that identifies the account by email or phone number.
 * triggerAccountFormAction validates first, then either calls the Firebase OTP hook or locks the
 * form and calls the submit hook. handleOnAccountFormResponse parses the server reply, unlocks the
 * form, and either shows the error message or hands the page data to the subclass. Subclasses
 * supply the three abstract hooks.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l2.fragment;

import android.content.Context;
import android.view.View;

import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;

import org.json.JSONObject;

abstract class VtnForgotPasswordL2AccountForm {
  private final Context                        mContext;
  private final VtnForgotPasswordL2FragmentVH  mVH;

  public VtnForgotPasswordL2AccountForm(Context context, VtnForgotPasswordL2FragmentVH vh) {
    mContext       = context;
    mVH            = vh;
  }

  /**
   * Clears old field errors and hides the alert before checking, so each call reflects only the
   * current input. When a check fails, it shows the alert in error style and returns false.
   */
  public boolean isValidFormFields() {
    mVH.mFormAccountVH.input_phone.setError(null);
    mVH.mFormAccountVH.input_email.setError(null);
    String phoneNumber                 = VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
    String emailAddress                = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());
    String errorMessage                = null;

    mVH.mFormAccountVH.hld_form_alert_message.setVisibility(View.GONE);
    mVH.mFormAccountVH.form_alert_message.setVisibility(View.GONE);

    // Either field alone is enough. Only when both are empty does each field get its own error,
    // and errorMessage ends on the combined email-or-phone text for the alert.
    if(VtnUtils.isEmptyStr(emailAddress) &&
       VtnUtils.isEmptyStr(phoneNumber)) {
      errorMessage = mContext.getString(R.string.vstr_please_enter_email);
      mVH.mFormAccountVH.input_email.setError(errorMessage);
      errorMessage = mContext.getString(R.string.vstr_please_enter_phone_number);
      mVH.mFormAccountVH.input_phone.setError(errorMessage);
      errorMessage = mContext.getString(R.string.vstr_please_enter_email_or_phone_number);
    }

    // Runs only when an email was typed, so it never overlaps the empty case above. The phone
    // number gets no format check.
    if(!VtnUtils.isEmptyStr(emailAddress) && !VtnUtils.isValidEmail(emailAddress)) {
      errorMessage = mContext.getString(R.string.vstr_please_enter_valid_email);
      mVH.mFormAccountVH.input_email.setError(errorMessage);
    }

    if(errorMessage != null) {
      mVH.mFormAccountVH.hld_form_alert_message.setVisibility(View.VISIBLE);
      mVH.mFormAccountVH.form_alert_message.setVisibility(View.VISIBLE);
      mVH.mFormAccountVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
      mVH.mFormAccountVH.form_alert_message.setText(errorMessage);
      return false;
    }

    return true;
  }

  private void setFormFieldsEnabledState(boolean enabled) {
    mVH.mFormAccountVH.input_phone.setEnabled(enabled);
    mVH.mFormAccountVH.input_email.setEnabled(enabled);
    mVH.mFormAccountVH.btn_action_primary.setEnabled(enabled);
  }

  /**
   * The Firebase OTP branch leaves the fields enabled and the loader hidden. The other branch
   * disables phone, email and the primary button and shows the loader before calling the subclass;
   * handleOnAccountFormResponse undoes both.
   */
  public void triggerAccountFormAction(VtnHybridFormWidget widget) {
    if(!isValidFormFields()) {
      return;
    }

    if(widget.hasFirebaseOTPAuth()) {
       executeFirebaseAuthAction();
    } else {
      setFormFieldsEnabledState(false);
      mVH.mFormAccountVH.form_loader.setVisibility(View.VISIBLE);

      executeAccountFormAction();
    }
  }

  /**
   * A null context or reply returns before any view is touched. A reply without a "response"
   * object only unlocks the form and hides the loader. Otherwise the form is unlocked before the
   * page data is checked: an error shows its message in the alert, a success goes to
   * processOnAccountFormResponse, and anything else shows nothing more.
   */
  public void handleOnAccountFormResponse(JSONObject responseJSONObject) {
    if(mContext == null) {
      return;
    }

    if(responseJSONObject == null) {
      return;
    }

    VtnLog.trace(String.valueOf(responseJSONObject));

    JSONObject responseData = responseJSONObject.optJSONObject("response");
    if(responseData == null) {
      setFormFieldsEnabledState(true);
      mVH.mFormAccountVH.form_loader.setVisibility(View.GONE);
      return;
    }

    VtnPageData vtnPageData = new VtnPageData(responseData);

    setFormFieldsEnabledState(true);
    mVH.mFormAccountVH.form_loader.setVisibility(View.GONE);
    if(vtnPageData.isErrorResponse()) {
      mVH.mFormAccountVH.hld_form_alert_message.setVisibility(View.VISIBLE);
      mVH.mFormAccountVH.form_alert_message.setVisibility(View.VISIBLE);
      mVH.mFormAccountVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
      mVH.mFormAccountVH.form_alert_message.setText(vtnPageData.getMessage());
    } else if(vtnPageData.isSuccessResponse()) {
      processOnAccountFormResponse(vtnPageData);
    }
  }

  public abstract void executeAccountFormAction();
  public abstract void executeFirebaseAuthAction();
  protected abstract void processOnAccountFormResponse(VtnPageData vtnPageData);
}
