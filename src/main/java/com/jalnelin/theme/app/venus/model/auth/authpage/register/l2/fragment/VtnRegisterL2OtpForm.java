/*
 * Runs the OTP step of registration. It builds one input per OTP position in a grid, joins their
 * texts into the entered code, checks that the code is not empty, and passes submission to
 * subclasses. triggerOtpFormAction validates the code, then either takes the Firebase branch or
 * locks the button, shows the loader and calls executeOtpFormAction. handleOnOtpFormResponse later
 * unlocks the form and either shows an error or passes success to processOnOtpFormResponse.
 * renderInputOtpFormView fills the shared input list; until it runs, the focus, clear and
 * auto-fill methods do nothing.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register.l2.fragment;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Subclasses supply the three abstract hooks, and the view holder's OTP section supplies every
 * view this class touches.
 */
abstract class VtnRegisterL2OtpForm {

  private final Context mContext;
  private final VtnRegisterL2FragmentVH mVH;

  /**
   * Holds the inputs in grid order, so index i matches grid child i. It stays null until
   * renderInputOtpFormView runs.
   */
  private List<EditText> otpInputFormList;

  public VtnRegisterL2OtpForm(Context context, VtnRegisterL2FragmentVH vH) {
    mContext = context;
    mVH = vH;
  }

  /**
   * Only emptiness is checked, so a partly typed code such as 3 of 6 digits passes. Any earlier
   * alert is hidden first, so a valid submit clears a stale message.
   */
  public boolean isValidFormFields() {
    String otp = VtnUtils.normalizeText(getOTP());

    mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.GONE);
    mVH.mFormOtpVH.form_alert_message.setVisibility(View.GONE);

    String errorMessage = null;
    // The do/while(false) lets each check break out with the first error message it finds.
    do {
      if (VtnUtils.isEmptyStr(otp)) {
        errorMessage = mContext.getString(R.string.vstr_please_enter_otp);
        break;
      }
    } while (false);

    if (errorMessage != null) {
      mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.VISIBLE);
      mVH.mFormOtpVH.form_alert_message.setVisibility(View.VISIBLE);
      mVH.mFormOtpVH.form_alert_message.setBackgroundResource(
          R.drawable.vtn_theme_rounded_bg_form_error);
      mVH.mFormOtpVH.form_alert_message.setText(errorMessage);
      return false;
    }

    return true;
  }

  private void setFormFieldsEnabledState(boolean enable) {
    mVH.mFormOtpVH.btn_action_primary.setEnabled(enable);
  }

  /**
   * Validation runs before the null check, so an empty OTP shows its alert even when form is null.
   * Only the non-Firebase branch locks the button and shows the loader.
   */
  public void triggerOtpFormAction(VtnHybridFormWidget form) {
    if (!isValidFormFields()) {
      return;
    }

    if (form == null) {
      return;
    }

    if (form.hasFirebaseOTPAuth()) {
      executeFirebaseAuthOtpFormAction();
    } else {
      setFormFieldsEnabledState(false);
      mVH.mFormOtpVH.form_loader.setVisibility(View.VISIBLE);

      executeOtpFormAction();
    }
  }

  /**
   * Reads the page JSON under the key "response". If that key is missing, the form is unlocked
   * with no message. An error response shows its message in the alert, a success response goes to
   * processOnOtpFormResponse, and any other status only unlocks the form.
   */
  public void handleOnOtpFormResponse(JSONObject response) {

    if (mContext == null) {
      return;
    }

    if (response == null) {
      return;
    }

    VtnLog.trace(String.valueOf(response));

    JSONObject page_response = response.optJSONObject("response");

    if (page_response == null) {
      setFormFieldsEnabledState(true);
      mVH.mFormOtpVH.form_loader.setVisibility(View.GONE);
      return;
    }

    VtnPageData notifications = new VtnPageData(page_response);

    setFormFieldsEnabledState(true);
    mVH.mFormOtpVH.form_loader.setVisibility(View.GONE);

    if (notifications.isErrorResponse()) {
      mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.VISIBLE);
      mVH.mFormOtpVH.form_alert_message.setVisibility(View.VISIBLE);
      mVH.mFormOtpVH.form_alert_message.setBackgroundResource(
          R.drawable.vtn_theme_rounded_bg_form_error);
      mVH.mFormOtpVH.form_alert_message.setText(notifications.getMessage());
    } else if (notifications.isSuccessResponse()) {
      processOnOtpFormResponse(notifications);
    }
  }

  /**
   * Shows the resend-success text in the success-styled alert. It then empties every input and
   * focuses the first one, so the new code is typed from the start.
   */
  public void handleOnResendOtpFormResponse(VtnPageData notifications) {
    mVH.mFormOtpVH.form_loader.setVisibility(View.GONE);

    mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.VISIBLE);
    mVH.mFormOtpVH.form_alert_message.setVisibility(View.VISIBLE);
    mVH.mFormOtpVH.form_alert_message.setBackgroundResource(
        R.drawable.vtn_theme_rounded_bg_form_success);
    mVH.mFormOtpVH.form_alert_message.setText(
        VtnUtils.formatHTML(
            mContext.getResources().getString(R.string.vstr_resend_otp_success)));

    clearOtpInputValues();
  }

  public abstract void executeOtpFormAction();

  protected abstract void processOnOtpFormResponse(VtnPageData notifications);

  public abstract void executeFirebaseAuthOtpFormAction();

  /**
   * Loops up to the OTP length from field_verify_otp. A position that already has a grid child is
   * skipped, so only new positions are inflated and wired with a watcher and a delete key
   * listener. Focus then starts on the first input.
   */
  public void renderInputOtpFormView(VtnHybridFormWidget form) {
    if (mContext == null) {
      return;
    }

    if (form == null) {
      return;
    }

    otpInputFormList = new ArrayList<>();

    for (int i = 0; i < form.field_verify_otp().getOtpLength().intValue(); i++) {
      View view = mVH.mFormOtpVH.input_otp_gridView.getChildAt(i);
      if (view == null) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        view =
            layoutInflater.inflate(
                R.layout.vtn_auth_register_l2_section_form_otp_input_section,
                mVH.mFormOtpVH.input_otp_gridView,
                false);
        EditText editText = (EditText) view.findViewById(R.id.input_otp);
        otpInputFormList.add(editText);
        editText.addTextChangedListener(
            new TextWatcher() {
              @Override
              public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

              @Override
              public void onTextChanged(CharSequence s, int start, int before, int count) {}

              @Override
              public void afterTextChanged(Editable s) {

                // Move focus to the next empty input once a digit is entered
                if (!s.toString().trim().isEmpty()
                    && (getOTP().length() < form.field_verify_otp().getOtpLength().intValue())) {
                  // Example: with length 6 and two digits typed, getOTP() has length 2, so focus
                  // moves to index 2, the third input.
                  setFocusOnOtpInputView(getOTP().length());
                }
              }
            });

        editText.setOnKeyListener(
            new View.OnKeyListener() {
              @Override
              public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                // On delete, clear the last filled input and focus it
                if (keyCode == KeyEvent.KEYCODE_DEL
                    && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                  if (mVH.mFormOtpVH.input_otp_gridView.getChildCount() > 0) {
                    // This is the index of the last filled input when inputs fill from the start;
                    // with 4 digits typed it is 3.
                    int lastChildIndex = (getOTP().length() - 1);
                    if (getOTP().length() > 0) {
                      if (!otpInputFormList.get(lastChildIndex).getText().toString().isEmpty()) {
                        otpInputFormList.get(lastChildIndex).getText().clear();
                        setFocusOnOtpInputView(lastChildIndex);
                      }
                    }
                  }
                }
                // Returning false lets the key event continue on to the default handling.
                return false;
              }
            });

        mVH.mFormOtpVH.input_otp_gridView.addView(view);
      }
    }

    setFocusOnOtpInputView(0);
  }

  /**
   * Makes only the input at index focusable and clickable and disables the rest, so typing stays
   * in one box at a time. The loop walks the grid children and indexes the list with the same i,
   * so it relies on both having the same size.
   */
  private void setFocusOnOtpInputView(int index) {

    if (otpInputFormList == null) {
      return;
    }

    if (mVH.mFormOtpVH.input_otp_gridView == null) {
      return;
    }

    if (mVH.mFormOtpVH.input_otp_gridView.getChildCount() > 0) {
      for (int i = 0; i < mVH.mFormOtpVH.input_otp_gridView.getChildCount(); i++) {
        if (i == index) {

          otpInputFormList.get(i).setFocusableInTouchMode(true);
          otpInputFormList.get(i).setFocusable(true);
          otpInputFormList.get(i).setClickable(true);

          mVH.mFormOtpVH.input_otp_gridView.getChildAt(i).requestFocus();
        } else {

          otpInputFormList.get(i).setFocusableInTouchMode(false);
          otpInputFormList.get(i).setFocusable(false);
          otpInputFormList.get(i).setClickable(false);

          mVH.mFormOtpVH.input_otp_gridView.getChildAt(i).requestFocus();
        }
      }
    }
  }

  /**
   * Empties each input's text and returns focus to the first input.
   */
  private void clearOtpInputValues() {
    if (otpInputFormList == null) {
      return;
    }

    if (mVH.mFormOtpVH.input_otp_gridView == null) {
      return;
    }

    if (mVH.mFormOtpVH.input_otp_gridView.getChildCount() > 0) {
      for (int i = 0; i < mVH.mFormOtpVH.input_otp_gridView.getChildCount(); i++) {
        otpInputFormList.get(i).getText().clear();
      }
      setFocusOnOtpInputView(0);
    }
  }

  /**
   * Joins the input texts in grid order. Empty inputs add nothing, so inputs "1", "" and "3" give
   * "13".
   */
  public String getOTP() {
    int childCount = mVH.mFormOtpVH.input_otp_gridView.getChildCount();

    StringBuilder otp = new StringBuilder();
    for (int i = 0; i < childCount; i++) {
      otp.append(get(i));
    }

    return otp.toString();
  }

  /**
   * Puts otp[i] into input i for each grid child and focuses each one in turn, so focus ends on
   * the last input. otp needs one entry per grid child.
   */
  public void autoCompleteFirebaseOTP(String[] otp) {
    if (otpInputFormList == null) {
      return;
    }

    if (mVH.mFormOtpVH.input_otp_gridView == null) {
      return;
    }

    if (otp == null) {
      return;
    }

    if (mVH.mFormOtpVH.input_otp_gridView.getChildCount() > 0) {
      for (int i = 0; i < mVH.mFormOtpVH.input_otp_gridView.getChildCount(); i++) {
        set((i), otp[i]);
        setFocusOnOtpInputView(i);
      }
    }
  }

  private String get(int index) {
    return otpInputFormList.get(index).getText().toString();
  }

  private void set(int index, String text) {
    otpInputFormList.get(index).setText(text);
  }
}
