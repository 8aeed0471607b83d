/*
 * Holds the list view and the border view found in the navigation fragment's root layout.
 */
package com.jalnelin.theme.app.venus.model.navbar.l2.fragment;

import android.view.View;
import android.widget.ListView;

class VtnAppNavBarFragmentVH {

    public View hld_left_menu_right_border_line;
    public ListView listview;

}
