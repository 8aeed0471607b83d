/*
 * Holds a title and a subtitle text view, each with its holder view; all fields stay null until
 * assigned.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l2.fragment.vh;

import android.view.View;
import android.widget.TextView;

public class VtnForgotPasswordL2ForgotConfirmationVH {

    public View root;

    public View hld_form_title;
    public TextView label_form_title;
    public View hld_form_sub_title;
    public TextView label_form_sub_title;
}
