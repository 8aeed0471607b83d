/*
 * Holds a root view, an eagerly created header holder and a grid view; the view fields stay null
 * until assigned.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l2.fragment.vh;

import android.view.View;
import android.widget.GridView;

public class VtnForgotPasswordL2ChooseCountryVH {

    public View root;

    public VtnForgotPasswordL2HeaderL1VH mHeaderVH = new VtnForgotPasswordL2HeaderL1VH();

    public GridView gridview;
}
