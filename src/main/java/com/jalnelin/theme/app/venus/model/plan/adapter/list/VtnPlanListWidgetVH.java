/*
 * Looks up and keeps the views of one plan list row. getInstance binds a new holder to the row's
 * root view. The adapter then calls hideAllFrames to hide the frame container's children before
 * showing the one frame it renders into.
 */
package com.jalnelin.theme.app.venus.model.plan.adapter.list;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.layout.list.adapter.base.VtnBaseWidgetViewHolder;

class VtnPlanListWidgetVH extends VtnBaseWidgetViewHolder {

    // Publicly accessible views....

    public View vtn_frame_plan_card;

    // Private views.... Do not directly access these views...
    private ViewGroup vtn_card_frame_hld;

    // Global Variables...
    private View mRootView;

    /**
     * Binding happens here, so callers get a holder whose fields already point at the row's views.
     */
    public static VtnBaseWidgetViewHolder getInstance(View rootView) {
        VtnPlanListWidgetVH holder = new VtnPlanListWidgetVH();
        holder.setupLayoutReferences(rootView);
        return holder;
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    public void setupLayoutReferences(View rootView) {
        mRootView = rootView;
        vtn_card_frame_hld = (ViewGroup) rootView.findViewById(R.id.vtn_card_frame_hld);
        setupCardFrames();
    }

    /**
     * Hides every direct child of the frame container, the plan frame included. It must run after
     * setupLayoutReferences, which sets the container.
     */
    public void hideAllFrames() {
        final int childCount = vtn_card_frame_hld.getChildCount();
        for (int cntr = 0; cntr < childCount; cntr++) {
            View childView = vtn_card_frame_hld.getChildAt(cntr);
            childView.setVisibility(View.GONE);
        }
    }

    private void setupCardFrames() {
        vtn_frame_plan_card = (View) mRootView.findViewById(R.id.vtn_frame_plan_card);
    }
}
