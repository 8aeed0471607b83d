/*
 * Holds the nav bar widget passed to the constructor and returns it from its getter, with no
 * checks or other logic.
 */
package com.jalnelin.theme.app.venus.model.navbar.l2.object;

import com.jalnelin.base.v2.model.widget.data.navbar.VtnNavBarWidget;

public class VtnNavBarObjectAppLogo {

    private VtnNavBarWidget mVtnNavBarWidget;

    public VtnNavBarObjectAppLogo(VtnNavBarWidget vtnNavBarWidget) {
        mVtnNavBarWidget = vtnNavBarWidget;
    }

    public VtnNavBarWidget getVtnNavBarWidget() {
        return mVtnNavBarWidget;
    }

}
