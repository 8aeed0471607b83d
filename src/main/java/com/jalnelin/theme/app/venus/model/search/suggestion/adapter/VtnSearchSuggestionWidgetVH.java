/*
 * Holds the view references for one suggestion row. getInstance builds a holder and looks up the
 * frame container and the text frame from the given root. hideAllFrames collapses every direct
 * child of that container so the adapter can then reveal just one.
 */
package com.jalnelin.theme.app.venus.model.search.suggestion.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.layout.list.adapter.base.VtnBaseWidgetViewHolder;

class VtnSearchSuggestionWidgetVH extends VtnBaseWidgetViewHolder {

    private View mRootView;
    private ViewGroup vtn_card_frame_hld;

    public View vtn_frame_text;

    public static VtnBaseWidgetViewHolder getInstance(final View rootView) {
        VtnSearchSuggestionWidgetVH mVH = new VtnSearchSuggestionWidgetVH();
        mVH.setupLayoutReferences(rootView);
        return mVH;
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    public void setupLayoutReferences(final View rootView) {
        mRootView           = rootView;
        // The root must contain vtn_card_frame_hld, because hideAllFrames reads it without a null
        // check.
        vtn_card_frame_hld  = (ViewGroup) mRootView.findViewById(R.id.vtn_card_frame_hld);
        setupCardFrames();
    }

    public void hideAllFrames() {
        int total_frames = vtn_card_frame_hld.getChildCount();
        // Only direct children of the container are hidden, and GONE means they take no layout
        // space.
        for (int i = 0; i < total_frames ; i++) {
            vtn_card_frame_hld.getChildAt(i).setVisibility(View.GONE);
        }
    }

    private void setupCardFrames() {
        vtn_frame_text = mRootView.findViewById(R.id.vtn_frame_text);
    }
}
