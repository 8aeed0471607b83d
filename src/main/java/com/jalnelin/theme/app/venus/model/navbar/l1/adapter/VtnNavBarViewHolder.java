/*
 * Caches the links container and user info area of one drawer row; getInstance looks both up once
 * from the row root.
 */
package com.jalnelin.theme.app.venus.model.navbar.l1.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.theme.app.venus.R;

public class VtnNavBarViewHolder {
    private ViewGroup vtn_nav_links_hld;
    public View vtn_nav_user_info_hld;
    private View mRootView;

    public static VtnNavBarViewHolder getInstance(final View mRootView) {
        VtnNavBarViewHolder mVtnContentViewHolder = new VtnNavBarViewHolder();
        mVtnContentViewHolder.setupLayoutReferences(mRootView);
        return mVtnContentViewHolder;
    }

    private void setupLayoutReferences(final View mRootView) {
        this.mRootView = mRootView;
        // The cast requires the view with this id to be a ViewGroup, since the renderers search it
        // with findViewById and store their holders as its tag.
        vtn_nav_links_hld = (ViewGroup) this.mRootView.findViewById(R.id.vtn_nav_links_hld);
        vtn_nav_user_info_hld = this.mRootView.findViewById(R.id.vtn_nav_user_info_hld);
    }

    public ViewGroup getLinksLayout() {
        return vtn_nav_links_hld;
    }
}
