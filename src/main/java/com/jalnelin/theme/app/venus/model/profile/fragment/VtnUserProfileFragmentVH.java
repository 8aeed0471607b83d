/*
 * Holds the profile page's list view, looked up in setupVtnLayout.
 */
package com.jalnelin.theme.app.venus.model.profile.fragment;

import android.widget.ListView;

class VtnUserProfileFragmentVH {

    public ListView listview;
}
