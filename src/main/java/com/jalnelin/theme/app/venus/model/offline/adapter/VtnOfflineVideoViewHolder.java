/*
 * Holds the child views of one offline video card, looked up once when the row is inflated so
 * later renders reuse them. The adapter in this package reads the protected fields directly.
 */
package com.jalnelin.theme.app.venus.model.offline.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelin.theme.app.venus.R;

public class VtnOfflineVideoViewHolder extends VtnBaseObjectViewHolder {

    protected ImageView image;

    protected TextView  title;
    protected TextView  desc;
    protected TextView  duration;
    protected TextView  percentage;
    protected View      mask_layer;
    protected View      btn_delete;
    protected View      btn_retry;
    protected View      btn_pause;
    protected View      btn_resume;


    private View mRootView;

    /**
     * Binds every field before returning, so callers get a ready holder.
     */
    public static VtnOfflineVideoViewHolder getInstance(View view) {
        VtnOfflineVideoViewHolder holder = new VtnOfflineVideoViewHolder();
        holder.setupLayoutReferences(view);
        return holder;
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    /**
     * Each id must exist in the inflated layout; findViewById returns null for a missing one,
     * leaving that field null.
     */
    private void setupLayoutReferences(View mRootView) {

        this.mRootView = mRootView;

        image     = mRootView.findViewById(R.id.image);
        title     = mRootView.findViewById(R.id.title);
        desc      = mRootView.findViewById(R.id.desc);
        duration  = mRootView.findViewById(R.id.duration);
        mask_layer = mRootView.findViewById(R.id.mask_layer);
        percentage = mRootView.findViewById(R.id.percentage);
        btn_delete = mRootView.findViewById(R.id.btn_delete);
        btn_retry = mRootView.findViewById(R.id.btn_retry);
        btn_pause = mRootView.findViewById(R.id.btn_pause);
        btn_resume = mRootView.findViewById(R.id.btn_resume);
    }
}
