/*
 * Ad-specific player view built on BasePlayerView: the constructors forward to the base view, and
 * the two setters pass fullscreen and UI-controller callbacks on to the inherited
 * mVtnVideoPlayerController. The class is final and keeps no state of its own.
 */
package com.jalnelin.ad;

import android.content.Context;
import android.util.AttributeSet;

import com.jalnelin.player.view.BasePlayerView;
import com.jalnelin.utils.VtnFullscreenListener;
import com.jalnelin.utils.VtnUiController;

public final class VtnAdView extends BasePlayerView {

  public VtnAdView(Context context) {
    super(context);
  }

  public VtnAdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public VtnAdView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setFullscreenListener(VtnFullscreenListener fullscreenListener) {
    mVtnVideoPlayerController
        .setFullscreenListener(fullscreenListener);
  }

  public void setUiController(VtnUiController ui_controller) {
    mVtnVideoPlayerController
        .setUiController(ui_controller);
  }
}
