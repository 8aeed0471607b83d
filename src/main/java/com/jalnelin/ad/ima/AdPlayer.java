/*
 * Facade the player uses for ads, delegating to ImaAdManager when the IMA SDK classes can be
 * loaded and otherwise degrading to no-ops, zero values and false. The constructor wraps the given
 * VideoView, so ad media plays in that same view. Listeners should be set before load or play: the
 * ad request is sent once per instance, and when IMA is missing, that single request is the only
 * place errorListener learns of it.
 */
package com.jalnelin.ad.ima;

import app.device.PlayerLog;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.jalnelin.player.controls.SubtitleListener;

public class AdPlayer {

  /**
   * Guards requestAds so that load and play together send one request per instance; a later load
   * only replaces adTagUrl.
   */
  private boolean adRequested = false;
  private ImaAdManager imaManager;
  private String adTagUrl;
  /**
   * Kept here as well as in imaManager so that a missing IMA can still be reported from
   * requestAds.
   */
  private MediaPlayer.OnErrorListener errorListener;

  public AdPlayer(Context context, VideoView videoView, ViewGroup adDisplayContainer) {
    super();
    PlayerLog.verbose("adDisplayContainer: " + adDisplayContainer);
    VideoViewWrapper videoViewWrapper = new VideoViewWrapper(videoView);
    try {
      imaManager = new ImaAdManager(context, videoViewWrapper, adDisplayContainer);
    } catch (NoClassDefFoundError | ClassCastException e) {
      PlayerLog.trace("GOOGLE IMA NOT AVAILABLE");
    }
  }

  private void requestAds() {
    if (adRequested) return;
    // only request the ad once
    adRequested = true;

    if (imaManager != null) {
      imaManager.requestAds(adTagUrl);
    }

    // if no ima is available propagate error
    if (imaManager == null && errorListener != null) {
      // Reports with a null player and codes of 0, the same shape ImaAdManager uses for ad
      // failures.
      errorListener.onError(null, 0, 0);
    }
  }

  public void releaseAds() {
    if (imaManager != null) {
      imaManager.destroyManager();
    }
  }

  public void onProgress(int position) {
    // progress is not used
  }

  public void setCompletionListener(final MediaPlayer.OnCompletionListener completionListener) {
    if (imaManager != null) {
      imaManager.setCompletionListener(completionListener);
    }
  }

  public void setErrorListener(final MediaPlayer.OnErrorListener errorListener) {
    this.errorListener = errorListener;
    if (imaManager != null) {
      imaManager.setErrorListener(errorListener);
    }
  }

  public void setPreparedListener(final MediaPlayer.OnPreparedListener preparedListener) {
    if (imaManager != null) {
      imaManager.setPreparedListener(preparedListener);
    }
  }

  public void setAdListener(SubtitleListener mListener) {
    if (imaManager != null) {
      imaManager.setAdListener(mListener);
    }
  }

  public void setAdTagUrl(String adTagUrl) {
    this.adTagUrl = adTagUrl;
  }

  public void load(String adTagUrl) {
    setAdTagUrl(adTagUrl);
    requestAds();
  }

  public void seekTo(int position) {
    // IMA owns the ad timeline: an ad cannot be seeked
    PlayerLog.verbose("ad seekTo ignored: " + position);
  }

  public int getBufferSeconds() {
    if (imaManager != null) {
      return imaManager.getBufferSeconds();
    }
    return 0;
  }

  public int getCurrentSeconds() {
    if (imaManager != null) {
      return imaManager.getCurrentSeconds();
    }
    return 0;
  }

  public int getDurationSeconds() {
    if (imaManager != null) {
      return imaManager.getDurationSeconds();
    }
    return 0;
  }

  public boolean isPlaying() {
    if (imaManager != null) {
      return imaManager.isPlaying();
    }
    return false;
  }

  public void pause() {
    if (imaManager != null) {
      imaManager.pause();
    }
  }

  public void play() {
    // play may be the first call, so it sends the request itself; resume does nothing until IMA
    // has loaded a manager.
    requestAds();
    if (imaManager != null) {
      imaManager.resume();
    }
  }

  public void stop() {
    releaseAds();
  }
}
