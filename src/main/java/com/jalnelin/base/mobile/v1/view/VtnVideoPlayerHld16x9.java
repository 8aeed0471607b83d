/*
 * Video holder that sizes itself to 16:9 from its width after every global layout pass. In
 * portrait it fills the parent's width. In landscape the system display metrics cap the height at
 * the screen height, and the width is then narrowed so the ratio holds. Unlike the plain 16:9
 * layout, params are applied on every pass, with no change check or time window.
 */
package com.jalnelin.base.mobile.v1.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.jalnelin.lib.VtnLog;

public class VtnVideoPlayerHld16x9 extends FrameLayout {
    private VtnVideoPlayerHld16x9 mView;
    private int mLastHt = 0;
    private int mLastWt = 0;
    private long mPollMs;
    /**
     * Full-screen metrics from the system resources; dmH and dmW keep the last valid size only for
     * logging.
     */
    private DisplayMetrics dm;
    private int dmH = 0;
    private int dmW = 0;
    /**
     * Recomputed on every pass from the view's current configuration.
     */
    private boolean mIsViewInLandscape = false;

    public VtnVideoPlayerHld16x9(Context context) {
        super(context);
        vtnRenderLayout(context);
    }

    public VtnVideoPlayerHld16x9(Context context, AttributeSet attrs) {
        super(context, attrs);
        vtnRenderLayout(context);
    }

    public VtnVideoPlayerHld16x9(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        vtnRenderLayout(context);
    }

    private void vtnRenderLayout(Context context) {
        mView = this;
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
                layoutParams.height = (mView.getWidth() * 9) / 16;
                mPollMs = System.currentTimeMillis() + 500L;

                // Reset first, so a missing resources or configuration object counts as portrait.
                mIsViewInLandscape = false;
                if (mView.getResources() != null &&
                        mView.getResources().getConfiguration() != null &&
                        mView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mIsViewInLandscape = true;
                }

                // In landscape, cap the height to the screen and keep 16:9 by narrowing the width
                dm = Resources.getSystem().getDisplayMetrics();
                if ( dm != null && mIsViewInLandscape ) {
                    if ( dm.heightPixels > 0 && dm.widthPixels > 0 ) {
                        dmH = dm.heightPixels;
                        dmW = dm.widthPixels;
                        // Example: on a 2340x1080 landscape screen, view width 2340 gives height
                        // 1316. That exceeds 1080, so the height becomes 1080 and the width
                        // 1080*16/9 = 1920. When the height already fits, the width is left as it
                        // was.
                        if ( layoutParams.height > dm.heightPixels ) {
                            layoutParams.height = dm.heightPixels;
                            layoutParams.width = (dm.heightPixels * 16) / 9;
                        }
                    }
                } else {
                    // Also reached in landscape when the metrics are null.
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                }

                mLastHt = layoutParams.height;
                mLastWt = mView.getWidth();
                mView.setLayoutParams(layoutParams);
                VtnLog.d("VtnVideoPlayerHld16x9: " + layoutParams.width + "x" +
                             layoutParams.height + ", " +
                             mView.getWidth() + "x" +
                             mView.getHeight() + ", " +
                             mLastWt + "x" +
                             mLastHt + ", " +
                             mIsViewInLandscape + ", " +
                             dmW + "x" + dmH);
            }
        });
    }

}
