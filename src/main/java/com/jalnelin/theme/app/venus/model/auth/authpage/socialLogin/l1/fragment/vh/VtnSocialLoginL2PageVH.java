/*
 * Holds view references for a page background, its mask and the content box.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.socialLogin.l1.fragment.vh;

import android.view.View;

public class VtnSocialLoginL2PageVH {

    //Page
    public View hld_page_background;
    public View mask_page_background;

    //Content Box
    public View hld_page_content;

}
