/*
 * Groups the social login page's two view holders; both are created with the object, so the
 * fragment fills their fields directly.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.socialLogin.l1.fragment;

import com.jalnelin.theme.app.venus.model.auth.authpage.socialLogin.l1.fragment.vh.VtnSocialLoginL2MainVH;
import com.jalnelin.theme.app.venus.model.auth.authpage.socialLogin.l1.fragment.vh.VtnSocialLoginL2PageVH;

class VtnSocialLoginL1FragmentVH {
    public VtnSocialLoginL2PageVH mPageVH = new VtnSocialLoginL2PageVH();
    public VtnSocialLoginL2MainVH mMainVH = new VtnSocialLoginL2MainVH();
}
