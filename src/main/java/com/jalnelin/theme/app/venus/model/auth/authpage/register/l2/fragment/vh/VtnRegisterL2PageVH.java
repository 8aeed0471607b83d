/*
 * Holds the page background, its mask and the content container views, all null at first.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register.l2.fragment.vh;

import android.view.View;

public class VtnRegisterL2PageVH {
    public View hld_page_background;
    public View mask_page_background;
    public View hld_page_content;
}
