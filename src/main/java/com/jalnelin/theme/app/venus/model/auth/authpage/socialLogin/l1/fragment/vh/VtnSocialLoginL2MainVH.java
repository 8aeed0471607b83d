/*
 * Holds public references to the views of a social login layout: Facebook and Gmail buttons with
 * their holders and labels, an "or" divider, a title and a subtitle.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.socialLogin.l1.fragment.vh;

import android.view.View;
import android.widget.TextView;

public class VtnSocialLoginL2MainVH {

    public View root;


    public View hld_btn_facebook;

    public View hld_btn_gmail;

    public View btn_facebook;
    public View btn_gmail;

    public TextView label_facebook;
    public TextView label_gmail;

    public View hld_form_or;
    public TextView label_form_or;

    public View hld_form_title;
    public TextView label_form_title;

    public View hld_form_sub_title;
    public TextView label_form_sub_title;
}
