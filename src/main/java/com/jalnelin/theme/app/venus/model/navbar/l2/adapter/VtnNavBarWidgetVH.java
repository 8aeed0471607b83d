/*
 * Holds references into one inflated navbar row: the frame holder and the three per-kind frames.
 * getInstance looks these up once, so on each bind the adapter can hide every frame and then show
 * one.
 */
package com.jalnelin.theme.app.venus.model.navbar.l2.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.layout.list.adapter.base.VtnBaseWidgetViewHolder;

class VtnNavBarWidgetVH extends VtnBaseWidgetViewHolder {
    private View mRootView;
    private ViewGroup vtn_card_frame_hld;

    public View vtn_frame_navbar_app_logo;
    public View vtn_frame_navbar_menu_main_l1;
    public View vtn_frame_navbar_menu_callout_l2;

    public static VtnBaseWidgetViewHolder getInstance(View rootView) {
        VtnNavBarWidgetVH holder = new VtnNavBarWidgetVH();
        holder.setupLayoutReferences(rootView);
        return holder;
    }

    public View getRootView() {
        return mRootView;
    }

    public void setupLayoutReferences(View rootView) {
        mRootView = rootView;
        // The holder must exist in the layout; hideAllFrames walks its children.
        vtn_card_frame_hld = (ViewGroup) rootView.findViewById(R.id.vtn_card_frame_hld);

        setupCardFrames();
    }

    /**
     * Sets every direct child of the holder to GONE rather than INVISIBLE, so hidden frames take
     * no space; setupLayoutReferences must have run first.
     */
    public void hideAllFrames() {
        for (int i = 0, size = vtn_card_frame_hld.getChildCount();
             i < size; i++) {
            vtn_card_frame_hld.getChildAt(i).setVisibility (View.GONE);
        }
    }

    private void setupCardFrames() {
        vtn_frame_navbar_app_logo = mRootView.findViewById(R.id.vtn_frame_navbar_app_logo);
        vtn_frame_navbar_menu_main_l1 = mRootView.findViewById(R.id.vtn_frame_navbar_menu_main_l1);
        vtn_frame_navbar_menu_callout_l2 = mRootView.findViewById(R.id.vtn_frame_navbar_menu_callout_l2);
    }
}
