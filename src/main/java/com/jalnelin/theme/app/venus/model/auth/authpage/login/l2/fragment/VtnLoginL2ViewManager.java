/*
 * Drives the login form's views from a hybrid form widget. One method shows or hides each optional
 * block according to the widget's metadata. The other fills the title, hints and button labels
 * from the widget's field data. Both methods only write to views in the fragment holder's
 * account-form holder and keep no state of their own, so they can be called in either order and
 * repeated after the widget changes.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.login.l2.fragment;

import android.content.Context;
import android.view.View;

import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnUtils;

class VtnLoginL2ViewManager {
  private final VtnLoginL2FragmentVH mVH;
  private final VtnHybridFormWidget  mVtnHybridFormWidget;

  public VtnLoginL2ViewManager(Context context, VtnLoginL2FragmentVH vh, VtnHybridFormWidget widget) {
    mVH = vh;
    mVtnHybridFormWidget = widget;
  }

  /**
   * Each container becomes VISIBLE when its metadata entry's canShow() is true and GONE otherwise,
   * so a hidden block takes no layout space.
   */
  public void setupFields() {
    mVH.mFormAccountVH.hld_form_title.setVisibility(mVtnHybridFormWidget.meta_field_title().canShow() ? View.VISIBLE : View.GONE);
    mVH.mFormAccountVH.hld_btn_forgot_password.setVisibility(mVtnHybridFormWidget.meta_field_link_forgotPassword().canShow() ? View.VISIBLE : View.GONE);
    mVH.mFormAccountVH.hld_btn_create_account.setVisibility(mVtnHybridFormWidget.meta_field_link_createAccount().canShow() ? View.VISIBLE : View.GONE);
    mVH.mFormAccountVH.hld_btn_social_login.setVisibility(mVtnHybridFormWidget.meta_field_link_socialLogin().canShow() ? View.VISIBLE : View.GONE);
    mVH.mFormAccountVH.hld_btn_facebook.setVisibility(mVtnHybridFormWidget.meta_field_link_facebook().canShow() ? View.VISIBLE : View.GONE);
    mVH.mFormAccountVH.hld_btn_gmail.setVisibility(mVtnHybridFormWidget.meta_field_link_gmail().canShow() ? View.VISIBLE : View.GONE);
    // The "or" separator is always hidden
    mVH.mFormAccountVH.hld_form_or.setVisibility(
        mVtnHybridFormWidget.meta_field_link_facebook().canShow() &&
        mVtnHybridFormWidget.meta_field_link_gmail().canShow()
        ? View.GONE : View.GONE
    );
    // The social-login block needs only one provider. With facebook showable and gmail not, the OR
    // test is true and the block is visible; it is hidden only when neither can show.
    mVH.mFormAccountVH.hld_form_social_login.setVisibility(
        mVtnHybridFormWidget.meta_field_link_facebook().canShow() ||
        mVtnHybridFormWidget.meta_field_link_gmail().canShow()
        ? View.VISIBLE : View.GONE
    );
  }

  /**
   * Values pass through VtnUtils.formatHTML before reaching the views, except the create-account
   * message and the social-login caption, which use formatHTMLRaw. Hints go on the two input
   * fields, and text goes on the labels and buttons.
   */
  public void updateLabels() {
    mVH.mFormAccountVH.label_form_title.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.getTitle()));
    mVH.mFormAccountVH.input_username.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_email().getPlaceHolder()));
    mVH.mFormAccountVH.input_password.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_password().getPlaceHolder()));
    mVH.mFormAccountVH.btn_login.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.getPrimaryActionButton().getLabel()));
    mVH.mFormAccountVH.label_forgot_password.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_link_forgotPassword().getLabel()));
    mVH.mFormAccountVH.btn_social_login.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_link_socialLogin().getLabel()));
    mVH.mFormAccountVH.label_facebook.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_link_facebook().getLabel()));
    mVH.mFormAccountVH.label_gmail.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_link_gmail().getLabel()));
    mVH.mFormAccountVH.label_create_account.setText(VtnUtils.formatHTMLRaw(mVtnHybridFormWidget.field_link_createAccount().getMessage()));
    mVH.mFormAccountVH.label_form_social_login.setText(VtnUtils.formatHTMLRaw(mVtnHybridFormWidget.labels().social_login));
  }

}
