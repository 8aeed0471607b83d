/*
 * Frame that fills itself with the video-info wrapper layout; every constructor inflates it, so
 * creation from code or from XML yields the same children.
 */
package com.jalnelin.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class VtnVideoInfoView extends FrameLayout {
  /**
   * Holds null, so passing it passes no view.
   */
  public static final VtnVideoInfoView PLAYER_EMBEDDED = null;

  public VtnVideoInfoView(Context context) {
    super(context);
    inflateLayout(context);
  }

  public VtnVideoInfoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    inflateLayout(context);
  }

  public VtnVideoInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    inflateLayout(context);
  }

  private void inflateLayout(Context context) {
    final LayoutInflater layoutInflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // With attachToRoot set to true, the inflated views go under this frame right away.
    layoutInflater.inflate(R.layout.vtn_videoinfo_wrapper_view, this, true);
  }
}
