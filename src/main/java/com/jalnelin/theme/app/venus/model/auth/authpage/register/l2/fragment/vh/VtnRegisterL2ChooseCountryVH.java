/*
 * Holds the country picker's root, its grid and an eagerly built header holder that is never null.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register.l2.fragment.vh;

import android.view.View;
import android.widget.GridView;

public class VtnRegisterL2ChooseCountryVH {
    public View root;
    public GridView gridview;

    public VtnRegisterL2HeaderL1VH mHeaderVH = new VtnRegisterL2HeaderL1VH();

}
