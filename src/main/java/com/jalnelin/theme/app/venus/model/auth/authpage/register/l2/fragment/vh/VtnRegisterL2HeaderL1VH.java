/*
 * Plain holder for a header's text label and back-button views; every field starts null.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register.l2.fragment.vh;

import android.view.View;
import android.widget.TextView;

public class VtnRegisterL2HeaderL1VH {
    public View hld_label_header_text;
    public TextView label_header_text;
    public View hld_btn_back;
}
