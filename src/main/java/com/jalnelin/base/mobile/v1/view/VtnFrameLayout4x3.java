/*
 * Frame layout that keeps its height at three quarters of its width. After each layout pass the
 * listener recomputes the height. It re-applies the params if the width or height changed, or if
 * 500 ms have passed since the last apply.
 */
package com.jalnelin.base.mobile.v1.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.jalnelin.lib.VtnLog;

public class VtnFrameLayout4x3 extends FrameLayout {
    private VtnFrameLayout4x3 mView;
    private int mLastHt = 0;
    private int mLastWt = 0;
    /**
     * Deadline after which unchanged params are re-applied; starting at 0 makes the first pass
     * apply.
     */
    private long mPollMs = 0L;

    public VtnFrameLayout4x3(Context context) {
        super(context);
        vtnRenderLayout(context);
    }

    public VtnFrameLayout4x3(Context context, AttributeSet attrs) {
        super(context, attrs);
        vtnRenderLayout(context);
    }

    public VtnFrameLayout4x3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        vtnRenderLayout(context);
    }

    private void vtnRenderLayout(Context context) {
        mView = this;
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
                // Width 1080 gives 1080*3/4 = 810; width 1002 gives 751, with the remainder
                // dropped by integer division.
                layoutParams.height = (mView.getWidth() * 3) / 4;
                if (mLastHt != layoutParams.height ||
                        mLastWt != mView.getWidth() ||
                        mPollMs < System.currentTimeMillis() ) {
                    mPollMs = System.currentTimeMillis() + 500L;
                    // The remembered sizes are compared on the next pass to detect a change.
                    mLastHt = layoutParams.height;
                    mLastWt = mView.getWidth();
                    mView.setLayoutParams(layoutParams);
                    VtnLog.d("VtnFrameLayout3x4: " + layoutParams.width + "x" + layoutParams.height + ", " + mView.getWidth() + "x" + mView.getHeight()+ ", " + mLastWt + "x" + mLastHt );
                }
            }
        });
    }
}
