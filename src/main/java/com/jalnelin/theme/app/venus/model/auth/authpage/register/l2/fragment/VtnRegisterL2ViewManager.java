/*
 * Sets up the registration screen's four sections from a hybrid form widget. It shows or hides the
 * name input, fills headers, hints, button texts and the terms text from the widget's fields, and
 * switches which section is visible. The view holder and the widget are stored once in the
 * constructor; the Context argument is not kept.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register.l2.fragment;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;

import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnUtils;

public class VtnRegisterL2ViewManager {

  /**
   * Each value names the one section that togglePageFrame leaves visible.
   */
  public enum PAGE_FRAME {
    FORM_ACCOUNT,
    FORM_OTP,
    CHOOSE_COUNTRY,
    LOADER_CREATING_USER
  }

  private final VtnRegisterL2FragmentVH mVH;
  private final VtnHybridFormWidget mVtnHybridFormWidget;

  public VtnRegisterL2ViewManager(
      Context context, VtnRegisterL2FragmentVH vH, VtnHybridFormWidget vtnHybridFormWidget) {
    mVH = vH;
    mVtnHybridFormWidget = vtnHybridFormWidget;
  }

  /**
   * The name input is shown only when the widget's title meta field allows it, and is otherwise
   * GONE.
   */
  public void setupFields() {
    mVH.mFormAccountVH.input_name.setVisibility(
        mVtnHybridFormWidget.meta_field_title().canShow() ? View.VISIBLE : View.GONE);
  }

  /**
   * Passes server labels and placeholders through formatHTML so that markup in them renders as
   * styled text. The country input takes the selection field's label as its hint, not a
   * placeholder.
   */
  public void updateLabels() {
    mVH.mFormAccountVH.mHeaderVH.label_header_text.setText(
        VtnUtils.formatHTML(mVtnHybridFormWidget.getTitle()));

    mVH.mFormAccountVH.input_name.setHint(
        VtnUtils.formatHTML(mVtnHybridFormWidget.field_name().getPlaceHolder()));
    mVH.mFormAccountVH.input_phone.setHint(
        VtnUtils.formatHTML(mVtnHybridFormWidget.field_phoneNumber().getPlaceHolder()));
    mVH.mFormAccountVH.input_email.setHint(
        VtnUtils.formatHTML(mVtnHybridFormWidget.field_email().getPlaceHolder()));
    mVH.mFormAccountVH.input_country.setHint(
        VtnUtils.formatHTML(mVtnHybridFormWidget.field_countrySelection().getLabel()));

    mVH.mFormAccountVH.input_password.setHint(
        VtnUtils.formatHTML(mVtnHybridFormWidget.field_password().getPlaceHolder()));
    mVH.mFormAccountVH.input_confirm_password.setHint(
        VtnUtils.formatHTML(mVtnHybridFormWidget.field_confirm_password().getPlaceHolder()));

    // LinkMovementMethod lets link spans in the terms text respond to taps. The terms message goes
    // through formatHTMLRaw rather than formatHTML.
    mVH.mFormAccountVH.label_terms_agree.setMovementMethod(LinkMovementMethod.getInstance());
    Linkify.addLinks(mVH.mFormAccountVH.label_terms_agree, Linkify.ALL);
    mVH.mFormAccountVH.label_terms_agree.setText(
        VtnUtils.formatHTMLRaw(mVtnHybridFormWidget.field_link_termsLink().getMessage()));

    // The account button shows the send-OTP label when that action's meta field can show.
    // Otherwise it shows the primary action button's label.
    mVH.mFormAccountVH.btn_action_primary.setText(
        VtnUtils.formatHTML(
            mVtnHybridFormWidget.meta_field_action_sendOTP().canShow()
                ? mVtnHybridFormWidget.field_action_sendOTP().getLabel()
                : mVtnHybridFormWidget.getPrimaryActionButton().getLabel()));

    mVH.mChooseCountryVH.mHeaderVH.label_header_text.setText(
        VtnUtils.formatHTML(mVtnHybridFormWidget.field_countrySelection().getLabel()));

    mVH.mFormOtpVH.mHeaderVH.label_header_text.setText(
        VtnUtils.formatHTML(mVtnHybridFormWidget.field_verify_otp().getLabel()));

    mVH.mFormOtpVH.btn_action_primary.setText(
        VtnUtils.formatHTML(mVtnHybridFormWidget.field_action_validateOTPBtn().getLabel()));

    mVH.mFormOtpVH.label_resend_otp.setText(
        VtnUtils.formatHTML(mVtnHybridFormWidget.field_action_resendOTPBtn().getLabel()));
  }

  /**
   * Example: FORM_OTP sets only showFormOtp, so the OTP root becomes VISIBLE and the account,
   * country and loader roots become GONE.
   */
  public void togglePageFrame(PAGE_FRAME pageFrame) {

    boolean showFormAccount = false;
    boolean showFormOtp = false;
    boolean showChooseCountry = false;
    boolean showLoaderCreatingUser = false;

    switch (pageFrame) {
      case FORM_ACCOUNT:
        {
          showFormAccount = true;
          break;
        }
      case CHOOSE_COUNTRY:
        {
          showChooseCountry = true;
          break;
        }
      case FORM_OTP:
        {
          showFormOtp = true;
          break;
        }
      case LOADER_CREATING_USER:
        {
          showLoaderCreatingUser = true;
          break;
        }
    }

    mVH.mFormAccountVH.root.setVisibility(showFormAccount ? View.VISIBLE : View.GONE);
    mVH.mFormOtpVH.root.setVisibility(showFormOtp ? View.VISIBLE : View.GONE);
    mVH.mChooseCountryVH.root.setVisibility(showChooseCountry ? View.VISIBLE : View.GONE);
    mVH.mRegisteringUserVH.root.setVisibility(
        showLoaderCreatingUser ? View.VISIBLE : View.GONE);
  }
}
