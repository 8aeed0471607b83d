/*
 * Validates and submits a password step in which the user types a password twice. The form is
 * checked, locked while the subclass submits it, and unlocked when handleOnForgotFormResponse gets
 * the reply. An error reply is shown in error style. A success reply is shown as a success-styled
 * alert and handed to processOnForgotFormResponse after 1500 ms, so the message stays readable
 * first.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l2.fragment;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;

import org.json.JSONObject;

abstract class VtnForgotPasswordL2ForgotForm {
  private final Context                          mContext;
  private final VtnForgotPasswordL2FragmentVH  mVH;

  /**
   * Created with the form, so its callbacks run on the looper of the thread that constructs this
   * object.
   */
  private Handler mHandler = new Handler();

  public VtnForgotPasswordL2ForgotForm(Context context, VtnForgotPasswordL2FragmentVH vh) {
    mContext       = context;
    mVH            = vh;
  }

  public boolean isValidFormFields() {
    mVH.mFormForgotVH.input_password.setError(null);
    mVH.mFormForgotVH.input_confirm_password.setError(null);
    String password          = VtnUtils.normalizeText(mVH.mFormForgotVH.input_password.getText().toString());
    String confirmPassword   = VtnUtils.normalizeText(mVH.mFormForgotVH.input_confirm_password.getText().toString());
    String errorMessage = null;

    mVH.mFormForgotVH.hld_form_alert_message.setVisibility(View.GONE);
    mVH.mFormForgotVH.form_alert_message.setVisibility(View.GONE);
    // The password must be non-empty and at least 8 characters after normalizeText. "abc1234" (7
    // characters) fails with the length message, while "abc12345" (8) passes.
    if(VtnUtils.isEmptyStr(password)) {
      errorMessage = mContext.getString(R.string.vstr_please_enter_password);
      mVH.mFormForgotVH.input_password.setError(errorMessage);
    } else if(!VtnUtils.isEmptyStr(password) && (password.length() < 8)) {
      errorMessage = mContext.getString(R.string.vstr_password_must_be_8_chars_long);
      mVH.mFormForgotVH.input_password.setError(errorMessage);
    }

    // The password field's error, if any, takes precedence in the alert
    String confirmErrorMessage;
    if(VtnUtils.isEmptyStr(confirmPassword)) {
      confirmErrorMessage = mContext.getString(R.string.vstr_please_enter_confirm_password);
      mVH.mFormForgotVH.input_confirm_password.setError(confirmErrorMessage);
      if(errorMessage == null) {
        errorMessage = confirmErrorMessage;
      }
    } else if((password != null) && !VtnUtils.isEmptyStr(confirmPassword) && !password.equalsIgnoreCase(confirmPassword)) {
      confirmErrorMessage = mContext.getString(R.string.vstr_confirm_password_is_not_matching);
      mVH.mFormForgotVH.input_confirm_password.setError(confirmErrorMessage);
      if(errorMessage == null) {
        errorMessage = confirmErrorMessage;
      }
    }

    if(errorMessage != null) {
      mVH.mFormForgotVH.hld_form_alert_message.setVisibility(View.VISIBLE);
      mVH.mFormForgotVH.form_alert_message.setVisibility(View.VISIBLE);
      mVH.mFormForgotVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
      mVH.mFormForgotVH.form_alert_message.setText(errorMessage);
      return false;
    }

    return true;
  }

  private void setFormFieldsEnabledState(boolean enabled) {
    mVH.mFormForgotVH.input_password.setEnabled(enabled);
    mVH.mFormForgotVH.input_confirm_password.setEnabled(enabled);
    mVH.mFormForgotVH.btn_action_primary.setEnabled(enabled);
  }

  /**
   * Does nothing on invalid input. Otherwise it disables both inputs and the primary button and
   * shows the loader before calling the subclass; handleOnForgotFormResponse undoes both.
   */
  public void triggerForgotFormAction() {
    if(!isValidFormFields()) {
      return;
    }
    setFormFieldsEnabledState(false);
    mVH.mFormForgotVH.form_loader.setVisibility(View.VISIBLE);

    executeForgotFormAction();
  }

  /**
   * A null context or reply returns before touching any view, and a reply without "response" only
   * unlocks the form. Otherwise the form is unlocked and the loader hidden before the page data
   * decides between the error and success alerts.
   */
  public void handleOnForgotFormResponse(JSONObject responseJSONObject) {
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
      mVH.mFormForgotVH.form_loader.setVisibility(View.GONE);
      return;
    }

    final VtnPageData mVtnPageData = new VtnPageData(responseData);

    setFormFieldsEnabledState(true);
    mVH.mFormForgotVH.form_loader.setVisibility(View.GONE);
    if(mVtnPageData.isErrorResponse()) {
      mVH.mFormForgotVH.hld_form_alert_message.setVisibility(View.VISIBLE);
      mVH.mFormForgotVH.form_alert_message.setVisibility(View.VISIBLE);
      mVH.mFormForgotVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
      mVH.mFormForgotVH.form_alert_message.setText(mVtnPageData.getMessage());
    } else if(mVtnPageData.isSuccessResponse()) {
      mVH.mFormForgotVH.hld_form_alert_message.setVisibility(View.VISIBLE);
      mVH.mFormForgotVH.form_alert_message.setVisibility(View.VISIBLE);
      mVH.mFormForgotVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_success);
      mVH.mFormForgotVH.form_alert_message.setText(mVtnPageData.getMessage());
      // Cancels every pending callback on this handler before posting. If two success replies
      // arrive within 1500 ms, only the latest reaches processOnForgotFormResponse.
      mHandler.removeCallbacksAndMessages(null);
      mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          processOnForgotFormResponse(mVtnPageData);
        }
      }, 1500);
    }
  }

  public abstract void executeForgotFormAction();
  protected abstract void processOnForgotFormResponse(VtnPageData vtnPageData);
}
