/*
 * Bundles the page-level and account-form view holders; both exist as soon as this object is
 * created, so setup code fills their fields directly.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.login.l2.fragment;

import com.jalnelin.theme.app.venus.model.auth.authpage.login.l2.fragment.vh.VtnLoginL2AccountFormVH;
import com.jalnelin.theme.app.venus.model.auth.authpage.login.l2.fragment.vh.VtnLoginL2PageVH;

class VtnLoginL2FragmentVH {

    public VtnLoginL2PageVH mPageVH = new VtnLoginL2PageVH();
    public VtnLoginL2AccountFormVH mFormAccountVH = new VtnLoginL2AccountFormVH();
}
