/*
 * A FrameLayout that, when the vtn_player_wrap_in_16x9 resource is true, sets its height to 9/16
 * of its actual width after each global layout. lastHeight and lastWidth remember the last values
 * applied, so setLayoutParams, which starts another layout pass, is called only when they change.
 */
package com.jalnelin.player.view;

import app.device.PlayerLog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.jalnelin.player.R;

public final class VtnVideoContainerView extends FrameLayout {

    private VtnVideoContainerView containerView;
    private int lastHeight = 0;
    private int lastWidth = 0;

    public VtnVideoContainerView(Context context) {
        super(context);
        initAspectRatio(context);
    }

    public VtnVideoContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAspectRatio(context);
    }

    public VtnVideoContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAspectRatio(context);
    }

   private void initAspectRatio(Context context) {

        // With the flag false, no listener is added and the layout parameters stay as the parent
        // gave them.
        boolean canWrap = getResources().getBoolean(R.bool.vtn_player_wrap_in_16x9);
        if(!canWrap) return;

        this.containerView = this;

        this.containerView.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                android.view.ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
                // Integer math rounds down: width 1080 gives 607, and 1000 gives 562.
                layoutParams.height = containerView.getWidth() * 9 / 16;
                // layoutParams.width is the requested width, which can be a MATCH_PARENT or
                // WRAP_CONTENT constant rather than pixels.
                if((lastHeight != layoutParams.height) || (lastWidth != layoutParams.width)) {
                  lastHeight = layoutParams.height;
                  lastWidth = layoutParams.width;
                  containerView.setLayoutParams(layoutParams);
                  PlayerLog.verboseLog("VtnVideoContainerView: " + layoutParams.width + "x" + layoutParams.height + ", " + containerView.getWidth() + "x" + containerView.getHeight()); 
                }
                
            }
        });
    }
}
