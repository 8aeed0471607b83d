/*
 * Public player view that forwards setup, loading, listeners and playback commands to the
 * controller inherited from BasePlayerView. Callers set it up with buildPlayer, passing a video
 * key, the UI and info views and a listener. They then drive it with the load, seek, play and
 * query methods. The lifecycle calls go straight to the base view.
 */
package com.jalnelin.player;

import android.content.Context;
import android.util.AttributeSet;

import com.jalnelin.player.view.BasePlayerView;
import com.jalnelin.utils.VtnCastMediaListener;
import com.jalnelin.utils.VtnFullscreenListener;
import com.jalnelin.utils.VtnMeta;
import com.jalnelin.utils.VtnUiController;

public final class VtnVideoPlayer extends BasePlayerView {

  public VtnVideoPlayer(Context context) {
    super(context);
  }

  public VtnVideoPlayer(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public VtnVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Passing PLAYER_EMBEDDED for either view passes null to buildPlayerLayout.
   */
  public void buildPlayer(String videoKey, VtnVideoUiView videoUiView, VtnVideoInfoView videoInfoView, VtnPlayerListener playerListener) {
    super.buildPlayerLayout(videoKey, videoUiView, videoInfoView);
    mVtnVideoPlayerController.setPlayerListener(playerListener);
  }

  public void loadVideoByKey(String videoKey) {
    mVtnVideoPlayerController.loadVideoKey(videoKey);
  }

  public void addUserParams(VtnMeta vtnMeta) {
    mVtnVideoPlayerController.setMeta(vtnMeta);
  }

  public void setFullscreenListener(VtnFullscreenListener fullscreenListener) {
    mVtnVideoPlayerController.setFullscreenListener(fullscreenListener);
  }

  public void setVtnCastMediaListener(VtnCastMediaListener vtnCastMediaListener) {
    mVtnVideoPlayerController.setCastListener(vtnCastMediaListener);
  }

  public void setUiController(VtnUiController vtnUiController) {
    mVtnVideoPlayerController.setUiController(vtnUiController);
  }

  public void moveForward() {
    // The step comes from a resource and is clamped to the range 5 to 60 before being passed as a
    // forward offset: 90 becomes 60, 2 becomes 5, and 20 stays 20.
    int duration = getContext().getResources().getInteger(R.integer.vtn_player_moveduration_int);
    duration = Math.min(60, duration);
    duration = Math.max(5, duration);
    mVtnVideoPlayerController.seekTo(duration);
  }

  /**
   * Uses the same clamp as moveForward and then negates the result, so a resource value of 20
   * seeks by -20 and 100 seeks by -60.
   */
  public void moveBackward() {
    int duration = getContext().getResources().getInteger(R.integer.vtn_player_moveduration_int);
    duration = Math.min(60, duration);
    duration = Math.max(5, duration);
    duration *= -1; // for backward.
    mVtnVideoPlayerController.seekTo(duration);
  }

  public void pause() {
    mVtnVideoPlayerController.pause(true);
  }

  public void start() {
    mVtnVideoPlayerController.play(true);
  }

  public int getCurrentPosition() {
    return mVtnVideoPlayerController.getCurrentPosition();
  }

  public int getDuration() {
    return mVtnVideoPlayerController.getDuration();
  }

  public boolean isLiveStreamContent() {
    return mVtnVideoPlayerController.isLiveStreamContent();
  }

  public int getCurrentContentWatchTime() {
    return mVtnVideoPlayerController.getCurrentContentWatchTime();
  }

  /**
   * These overrides only call the base view and add no behavior of their own.
   */
  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void destroy() {
    super.destroy();
  }
}
