/*
 * Drives IMA SDK ad playback on a VideoView through VideoViewWrapper and turns IMA and MediaPlayer
 * callbacks into calls on the listeners its owner registers. The constructor sets the SDK up at
 * once: initProviders builds the VideoAdPlayer and ContentProgressProvider over the wrapper, and
 * initSdk binds them to an AdDisplayContainer and to an AdsLoader that reports back to this
 * object. requestAds sends the tag, onAdsManagerLoaded keeps the AdsManager and calls init, and
 * the LOADED event starts playback. Skip, completion and failure all pass through the shared
 * finished flag, so at most one of onAdSkipped, onCompletion or onError reaches the owner per
 * instance.
 */
package com.jalnelin.ad.ima;

import app.device.PlayerLog;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.jalnelin.player.controls.SubtitleListener;

class ImaAdManager
    implements AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener, AdEvent.AdEventListener {

  private final Context context;
  private ViewGroup adContainer;
  private VideoViewWrapper videoViewWrapper;
  private ImaSdkFactory sdkFactory;
  private AdDisplayContainer adDisplayContainer;
  private AdsLoader adsLoader;
  /**
   * Null until onAdsManagerLoaded runs and again after any teardown, so callers guard each use
   * with a null check.
   */
  private AdsManager adsManager;

  private VideoAdPlayer videoAdPlayer;
  private ContentProgressProvider contentProgressProvider;

  private MediaPlayer.OnCompletionListener completionListener;
  private MediaPlayer.OnErrorListener errorListener;
  private MediaPlayer.OnPreparedListener preparedListener;
  private SubtitleListener adListener;

  /**
   * Set by the first of skip, content completion or failure and never cleared, which makes those
   * terminal paths one-shot for this instance.
   */
  private boolean finished = false;

  public ImaAdManager(
      Context context, VideoViewWrapper videoViewWrapper, ViewGroup adDisplayContainer) {
    super();
    this.context = context;
    this.videoViewWrapper = videoViewWrapper;
    this.adContainer = adDisplayContainer;
    initSdk();
  }

  /**
   * Maps an ad milestone to a value for adListener.onAdPlaybackEvent, for example MIDPOINT gives
   * 51 and COMPLETED gives 100; any other type would pass 0. Nothing is reported while adListener
   * is null.
   */
  private void reportProgress(AdEvent.AdEventType event) {
    if (event == null) return;
    if (adListener != null) {
      int progress = 0;
      switch (event) {
        case STARTED:
          progress = 1;
          break;
        case FIRST_QUARTILE:
          progress = 26;
          break;
        case MIDPOINT:
          progress = 51;
          break;
        case THIRD_QUARTILE:
          progress = 76;
          break;
        case COMPLETED:
          progress = 100;
          break;
      }
      adListener.onAdPlaybackEvent(progress);
    }
  }

  /**
   * Handles a skip: it checks adListener before the finished flag, so with no adListener it
   * neither sets the flag nor tears anything down; otherwise it reports onAdSkipped and releases
   * the manager and the view through destroyManager.
   */
  private void onAdFinished() {
    if (adListener != null) {
      if (finished) return;
      finished = true;
      adListener.onAdSkipped();
      destroyManager();
    }
  }

  /**
   * Tears down the ads manager and releases the video view if a manager is still present, then
   * tells completionListener, passing null as the MediaPlayer.
   */
  private void onContentCompleted() {
    if (finished) return;
    finished = true;
    if (adsManager != null) {
      adsManager.destroy();
      if (videoViewWrapper != null) {
        videoViewWrapper.release();
      }
      adsManager = null;
    }
    if (completionListener != null) {
      completionListener.onCompletion(null);
    }
  }

  /**
   * Same teardown as onContentCompleted, but reports to errorListener with a null player and what
   * and extra codes of 0, so the owner cannot tell IMA errors from VideoView errors by their
   * codes.
   */
  private void onAdFailed() {
    if (finished) return;
    finished = true;
    if (adsManager != null) {
      adsManager.destroy();
      if (videoViewWrapper != null) {
        videoViewWrapper.release();
      }
      adsManager = null;
    }
    if (errorListener != null) {
      errorListener.onError(null, 0, 0);
    }
  }

  /**
   * Reached both from the VideoView's own prepared callback and from the IMA LOADED event, so the
   * owner may see preparation more than once.
   */
  private void onPrepared2() {
    if (preparedListener != null) {
      preparedListener.onPrepared(null);
    }
  }

  /**
   * Builds the two adapters that IMA polls; they read videoViewWrapper directly, so it must be
   * non-null before initSdk runs, which the constructor ensures.
   */
  private void initProviders() {
    videoAdPlayer =
        new VideoAdPlayer() {
          @Override
          public void playAd(AdMediaInfo adMediaInfo) {
            videoViewWrapper.start();
          }

          @Override
          public void loadAd(AdMediaInfo adMediaInfo, AdPodInfo adPodInfo) {
            videoViewWrapper.setVideoPath(adMediaInfo.getUrl());
          }

          @Override
          public void stopAd(AdMediaInfo adMediaInfo) {
            videoViewWrapper.stopPlayback();
          }

          @Override
          public void pauseAd(AdMediaInfo adMediaInfo) {
            videoViewWrapper.pause();
          }

          @Override
          public int getVolume() {
            return 0;
          }

          @Override
          public VideoProgressUpdate getAdProgress() {
            // A non-positive duration means the VideoView has no prepared media yet, so IMA gets
            // VIDEO_TIME_NOT_READY; otherwise, for example, 5000 of 30000 milliseconds is reported
            // unchanged.
            if (videoViewWrapper.getDuration() <= 0) {
              return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
            }
            return new VideoProgressUpdate(
                videoViewWrapper.getCurrentPosition(), videoViewWrapper.getDuration());
          }

          @Override
          public void addCallback(VideoAdPlayerCallback callback) {}

          @Override
          public void removeCallback(VideoAdPlayerCallback callback) {}

          @Override
          public void release() {}
        };

    // Attached to every AdsRequest in requestAds and reads the same VideoView position as the ad
    // player.
    contentProgressProvider =
        new ContentProgressProvider() {
          @Override
          public VideoProgressUpdate getContentProgress() {
            if (videoViewWrapper.getDuration() <= 0) {
              return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
            }
            return new VideoProgressUpdate(
                videoViewWrapper.getCurrentPosition(), videoViewWrapper.getDuration());
          }
        };
  }

  /**
   * Order matters: the providers must exist before createAdDisplayContainer takes videoAdPlayer,
   * and the container must exist before createAdsLoader. The listeners on the loader route request
   * failures to onAdError and a successful load to onAdsManagerLoaded.
   */
  private void initSdk() {
    sdkFactory = ImaSdkFactory.getInstance();

    ImaSdkSettings imaSettings = sdkFactory.createImaSdkSettings();

    initProviders();

    adDisplayContainer = ImaSdkFactory.createAdDisplayContainer(adContainer, videoAdPlayer);

    adsLoader = sdkFactory.createAdsLoader(context, imaSettings, adDisplayContainer);
    adsLoader.addAdErrorListener(this);
    adsLoader.addAdsLoadedListener(this);
  }

  /**
   * Public teardown used by AdPlayer; it neither sets finished nor notifies anyone, so a later
   * terminal event can still report once. A repeated call does nothing because adsManager has been
   * nulled.
   */
  public void destroyManager() {
    if (adsManager != null) {
      adsManager.destroy();
      if (videoViewWrapper != null) {
        videoViewWrapper.release();
      }
      adsManager = null;
    }
  }

  /**
   * Stores the owner's listener, but gives the VideoView a wrapper that routes completion through
   * onContentCompleted, so the finished guard and the teardown run first.
   */
  public void setCompletionListener(final MediaPlayer.OnCompletionListener completionListener) {
    this.completionListener = completionListener;
    if (videoViewWrapper != null) {
      videoViewWrapper.setCompletionListener(
          new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
              onContentCompleted();
            }
          });
    }
  }

  /**
   * Routes VideoView errors to onAdFailed and returns true, telling the VideoView that the error
   * is handled so it skips its default handling.
   */
  public void setErrorListener(final MediaPlayer.OnErrorListener errorListener) {
    this.errorListener = errorListener;
    if (videoViewWrapper != null) {
      videoViewWrapper.setErrorListener(
          new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int error, int extra) {
              onAdFailed();
              return true;
            }
          });
    }
  }

  public void setPreparedListener(final MediaPlayer.OnPreparedListener preparedListener) {
    this.preparedListener = preparedListener;
    if (videoViewWrapper != null) {
      videoViewWrapper.setPreparedListener(
          new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
              onPrepared2();
            }
          });
    }
  }

  public void setAdListener(SubtitleListener listener) {
    this.adListener = listener;
  }

  /**
   * Needs initSdk to have run; the result arrives asynchronously in onAdsManagerLoaded or
   * onAdError rather than as a return value.
   */
  protected void requestAds(String adTagUrl) {
    PlayerLog.trace("GOOGLE IMA TAG: " + adTagUrl);

    // Create the ads request.
    AdsRequest request = sdkFactory.createAdsRequest();
    request.setAdTagUrl(adTagUrl);
    request.setContentProgressProvider(contentProgressProvider);
    adsLoader.requestAds(request);
  }

  public int getBufferSeconds() {
    if (videoViewWrapper != null) {
      return videoViewWrapper.getBufferPercentage() / 1000;
    }
    return 0;
  }

  /**
   * Positions are in milliseconds and integer division truncates, so 2999 ms reads as 2 seconds.
   */
  public int getCurrentSeconds() {
    if (videoViewWrapper != null) {
      return (int) (videoViewWrapper.getCurrentPosition() / 1000);
    }
    return 0;
  }

  public int getDurationSeconds() {
    if (videoViewWrapper != null) {
      return (int) (videoViewWrapper.getDuration() / 1000);
    }
    return 0;
  }

  public boolean isPlaying() {
    if (videoViewWrapper != null) {
      return videoViewWrapper.isPlaying();
    }
    return false;
  }

  /**
   * Both pause and resume are no-ops until onAdsManagerLoaded has stored a manager, and again
   * after teardown.
   */
  public void pause() {
    if (adsManager != null) {
      adsManager.pause();
    }
  }

  public void resume() {
    if (adsManager != null) {
      adsManager.resume();
    }
  }

  /**
   * Registers this object for manager-level errors and events before calling init, so events
   * raised during init are not missed.
   */
  @Override
  public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {

    adsManager = adsManagerLoadedEvent.getAdsManager();
    adsManager.addAdErrorListener(this);
    adsManager.addAdEventListener(this);
    adsManager.init();
  }

  /**
   * Receives errors from both the loader and the manager; after logging, any error ends the
   * session through onAdFailed.
   */
  @Override
  public void onAdError(AdErrorEvent adErrorEvent) {
    PlayerLog.trace("GOOGLE_IMA", "Ad Error: " + adErrorEvent.getError().getMessage());
    PlayerLog.trace("GOOGLE_IMA", "Ad getErrorCode: " + adErrorEvent.getError().getErrorCode());
    PlayerLog.trace("GOOGLE_IMA", "Ad getErrorType: " + adErrorEvent.getError().getErrorType());

    onAdFailed();
  }

  @Override
  public void onAdEvent(AdEvent event) {
    PlayerLog.info("ImaExample", "Event: " + event.getType());

    switch (event.getType()) {
      // Tears down here and nulls adsManager before calling onContentCompleted, so that method
      // skips its own teardown; completion is only forwarded if a manager was still present.
      case ALL_ADS_COMPLETED:
        if (adsManager != null) {
          adsManager.destroy();
          if (videoViewWrapper != null) {
            videoViewWrapper.release();
          }
          adsManager = null;
          onContentCompleted();
        }
        break;
      case SKIPPED:
        onAdFinished();
        break;
      case STARTED:
        reportProgress(event.getType());
        break;
      case FIRST_QUARTILE:
        reportProgress(event.getType());
        break;
      case MIDPOINT:
        reportProgress(event.getType());
        break;
      case THIRD_QUARTILE:
        reportProgress(event.getType());
        break;
      case COMPLETED:
        reportProgress(event.getType());
        break;
      case LOADED:
        // Playback starts as soon as IMA reports the ad loaded, without waiting for the owner to
        // call resume.
        adsManager.start();
        onPrepared2(); // Here I just propagate prepared
        break;
      // Clicks and taps on the ad are handed to adListener as a surface click and as a request to
      // show the UI layer.
      case CLICKED:
        if (adListener != null) {
          adListener.onSurfaceClick();
        }
        break;
      case TAPPED:
        if (adListener != null) {
          adListener.showUiLayer();
        }
        break;
      default:
        break;
    }
  }
}
