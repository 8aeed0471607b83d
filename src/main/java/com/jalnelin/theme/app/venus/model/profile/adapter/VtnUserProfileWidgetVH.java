/*
 * Holds references to the six per-section frames of a profile row and to the group that contains
 * them. getInstance builds a holder and resolves every reference from the inflated root, so the
 * frame fields and hideAllFrames can be used as soon as it returns.
 */
package com.jalnelin.theme.app.venus.model.profile.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.layout.list.adapter.base.VtnBaseWidgetViewHolder;

class VtnUserProfileWidgetVH extends VtnBaseWidgetViewHolder {

    public View vtn_frame_user_detail;
    public View vtn_frame_user_subscriptions;
    public View vtn_frame_user_purchases;
    public View vtn_frame_user_billing;
    public View vtn_frame_user_language;
    public View vtn_frame_user_download;
    private View mRootView = null;
    private ViewGroup vtn_card_frame_hld = null;

    /**
     * The adapter uses this factory and gets a fully set-up holder, without calling
     * setupLayoutReferences itself.
     */
    public static VtnBaseWidgetViewHolder getInstance(View rootView) {
        VtnUserProfileWidgetVH mHolderHelper = new VtnUserProfileWidgetVH();
        mHolderHelper.setupLayoutReferences(rootView);
        return mHolderHelper;
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    public void setupLayoutReferences(View rootView) {
        // mRootView must be set before setupCardFrames runs, because that method searches it for
        // the frame ids.
        this.mRootView = rootView;
        vtn_card_frame_hld = (ViewGroup) rootView.findViewById(R.id.vtn_card_frame_hld);
        setupCardFrames();
    }

    public void hideAllFrames() {
        int i = 0;
        // Hides every direct child of vtn_card_frame_hld; with three children, indices 0, 1 and 2
        // become GONE, and with none the loop does nothing. The frame fields are looked up across
        // the whole root, not only inside this group.
        int child_count = vtn_card_frame_hld.getChildCount();
        while (i < child_count)
        {
            vtn_card_frame_hld.getChildAt(i).setVisibility(View.GONE);
            i++;
        }
    }

    private void setupCardFrames()
    {
        vtn_frame_user_detail = (View) mRootView.findViewById(R.id.vtn_frame_user_detail);
        vtn_frame_user_subscriptions = (View) mRootView.findViewById(R.id.vtn_frame_user_subscriptions);
        vtn_frame_user_purchases = (View) mRootView.findViewById(R.id.vtn_frame_user_purchases);
        vtn_frame_user_billing = (View) mRootView.findViewById(R.id.vtn_frame_user_billing);
        vtn_frame_user_language = (View) mRootView.findViewById(R.id.vtn_frame_user_language);
        vtn_frame_user_download = (View) mRootView.findViewById(R.id.vtn_frame_user_download);
    }

}
