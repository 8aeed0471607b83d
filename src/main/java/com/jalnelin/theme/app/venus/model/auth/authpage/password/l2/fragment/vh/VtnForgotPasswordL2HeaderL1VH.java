/*
 * Holds a back-button holder and a header label with its holder; all fields stay null until
 * assigned.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l2.fragment.vh;

import android.view.View;
import android.widget.TextView;

public class VtnForgotPasswordL2HeaderL1VH {

    public View hld_btn_back;

    public View hld_label_header_text;
    public TextView label_header_text;
}
