package com.jalnelin.theme.app.venus.model.layout.viewpager.adapter;

import androidx.fragment.app.Fragment;

/**
 * Plain holder. Both fields stay null until set and reach the adapter as they are.
 */
public class VtnBaseViewPagerItem {

    private Fragment mFragment;
    private String mTitle;

    public Fragment getFragment() {
        return mFragment;
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
