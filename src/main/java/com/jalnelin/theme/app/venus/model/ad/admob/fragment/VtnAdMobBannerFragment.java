/*
 * Shows one AdMob banner inside a fragment. The ad manager is initialized when the fragment
 * attaches, and the stored context carries over to view creation. There, the layout's AdView
 * either receives a banner load or, if ads are disabled, the whole root view is hidden. Anything
 * posted to the handler is dropped when the view is destroyed.
 */
package com.jalnelin.theme.app.venus.model.ad.admob.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;
import com.jalnelin.base.mobile.model.ad.admob.VtnAdMobManager;
import com.jalnelin.theme.app.venus.R;

public class VtnAdMobBannerFragment extends Fragment {

    private View mRootView;
    private Context mContext;

    /**
     * Protected so code built on this fragment can post work to it; onDestroyView clears whatever
     * is still queued.
     */
    protected final Handler  mHandler   = new Handler();

    public VtnAdMobBannerFragment() {
        String _vtn_tag = getClass().getSimpleName();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;

        new VtnAdMobManager(mContext).initialize();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.vtn_ad_content_admob_banner, container, false);
        setupVtnLayout();
        return mRootView;
    }

    private void setupVtnLayout(){
        if(mRootView  == null){
            return;
        }

        // If the fragment is not attached, no manager can be built, so the inflated view is
        // returned with no ad requested.
        if (mContext  == null) {
            return;
        }

        AdView mBannerAdView = mRootView.findViewById(R.id.adView);
        VtnAdMobManager _vtnAdMobManager = new VtnAdMobManager(mContext);
        if (!_vtnAdMobManager.isAdEnabled()) {
            mRootView.setVisibility(View.GONE);
            return;
        }

        _vtnAdMobManager.loadBannerAd(mBannerAdView);
    }

}
