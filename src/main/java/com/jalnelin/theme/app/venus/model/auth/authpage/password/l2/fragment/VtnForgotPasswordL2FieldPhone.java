/*
 * Tracks the dial-code prefix for the phone field. It preselects the first active entry of the
 * phone field's own country list, shows the chosen entry's dial code in the prefix label, and
 * reports that code to callers.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l2.fragment;

import android.content.Context;

import com.jalnelin.base.v2.model.node.country.VtnNodeCountry;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnUtils;

class VtnForgotPasswordL2FieldPhone {
  private final VtnHybridFormWidget            mVtnHybridFormWidget;
  private       VtnNodeCountry                 mSelectedPhonePrefix;
  private final VtnForgotPasswordL2FragmentVH  mVH;

  public VtnForgotPasswordL2FieldPhone(
      Context context,
      VtnForgotPasswordL2FragmentVH vh,
      VtnHybridFormWidget vtnHybridFormWidget
  ) {
    mVH                        = vh;
    mVtnHybridFormWidget       = vtnHybridFormWidget;
  }

  /**
   * For example, with entries [A inactive, B active, C active], B is chosen; if no entry is
   * active, the label keeps its current text.
   */
  public void preSelectPhonePrefix() {
    for(VtnNodeCountry prefix : mVtnHybridFormWidget.field_phoneNumber().getCountryList()) {
      if(prefix.isActive()) {
        updatePhonePrefix(prefix);
        break;
      }
    }
  }

  /**
   * Null leaves the current prefix and label as they are.
   */
  public void updatePhonePrefix(VtnNodeCountry prefix) {
    if(prefix == null) { return; }
    mSelectedPhonePrefix = prefix;
    mVH.mFormAccountVH.label_phone_prefix.setText(VtnUtils.formatHTML(mSelectedPhonePrefix.getDialCode()));
  }

  /**
   * Returns an empty string until a prefix has been set, so callers never get null.
   */
  public String  getSelectedPhoneDialCode() {
    return (mSelectedPhonePrefix != null) ? mSelectedPhonePrefix.getDialCode() : "";
  }
}
