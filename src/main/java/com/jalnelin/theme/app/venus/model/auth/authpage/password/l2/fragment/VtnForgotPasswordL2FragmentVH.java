/*
 * Groups the view holders for each part of the password flow's screen. Each holder is created
 * along with this object, so none starts out null, and the fields are public and non-final. The
 * form helpers share one instance: the account form, country field and phone field use
 * mFormAccountVH, the country grid lives in mChooseCountryVH, and the password form uses
 * mFormForgotVH.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l2.fragment;

import com.jalnelin.theme.app.venus.model.auth.authpage.password.l2.fragment.vh.VtnForgotPasswordL2AccountFormVH;
import com.jalnelin.theme.app.venus.model.auth.authpage.password.l2.fragment.vh.VtnForgotPasswordL2ChooseCountryVH;
import com.jalnelin.theme.app.venus.model.auth.authpage.password.l2.fragment.vh.VtnForgotPasswordL2ForgotConfirmationVH;
import com.jalnelin.theme.app.venus.model.auth.authpage.password.l2.fragment.vh.VtnForgotPasswordL2ForgotVH;
import com.jalnelin.theme.app.venus.model.auth.authpage.password.l2.fragment.vh.VtnForgotPasswordL2OtpFormVH;
import com.jalnelin.theme.app.venus.model.auth.authpage.password.l2.fragment.vh.VtnForgotPasswordL2PageVH;

class VtnForgotPasswordL2FragmentVH {
  public VtnForgotPasswordL2PageVH               mPageVH                 = new VtnForgotPasswordL2PageVH();
  public VtnForgotPasswordL2AccountFormVH        mFormAccountVH          = new VtnForgotPasswordL2AccountFormVH();
  public VtnForgotPasswordL2OtpFormVH            mFormOtpVH              = new VtnForgotPasswordL2OtpFormVH();
  public VtnForgotPasswordL2ChooseCountryVH      mChooseCountryVH        = new VtnForgotPasswordL2ChooseCountryVH();
  public VtnForgotPasswordL2ForgotVH             mFormForgotVH           = new VtnForgotPasswordL2ForgotVH();
  public VtnForgotPasswordL2ForgotConfirmationVH mForgotConfirmationVH   = new VtnForgotPasswordL2ForgotConfirmationVH();

}
