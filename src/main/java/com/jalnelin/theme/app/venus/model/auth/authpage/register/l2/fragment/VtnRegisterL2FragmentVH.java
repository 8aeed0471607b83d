/*
 * Groups the page, account form, code form, country chooser and registering-loader holders that
 * the register form helpers share. Each holder is created with this object, so these references
 * are never null, though the views inside them still need binding.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register.l2.fragment;

import com.jalnelin.theme.app.venus.model.auth.authpage.register.l2.fragment.vh.VtnRegisterL2AccountFormVH;
import com.jalnelin.theme.app.venus.model.auth.authpage.register.l2.fragment.vh.VtnRegisterL2ChooseCountryVH;
import com.jalnelin.theme.app.venus.model.auth.authpage.register.l2.fragment.vh.VtnRegisterL2LoaderRegisterVH;
import com.jalnelin.theme.app.venus.model.auth.authpage.register.l2.fragment.vh.VtnRegisterL2OtpFormVH;
import com.jalnelin.theme.app.venus.model.auth.authpage.register.l2.fragment.vh.VtnRegisterL2PageVH;

class VtnRegisterL2FragmentVH {

    public VtnRegisterL2PageVH mPageVH = new VtnRegisterL2PageVH();
    public VtnRegisterL2AccountFormVH mFormAccountVH = new VtnRegisterL2AccountFormVH();
    public VtnRegisterL2OtpFormVH mFormOtpVH = new VtnRegisterL2OtpFormVH();
    public VtnRegisterL2ChooseCountryVH mChooseCountryVH = new VtnRegisterL2ChooseCountryVH();
    public VtnRegisterL2LoaderRegisterVH mRegisteringUserVH = new VtnRegisterL2LoaderRegisterVH();
}
