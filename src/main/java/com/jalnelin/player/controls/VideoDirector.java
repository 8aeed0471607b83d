/*
 * Builds and drives the list of playback scenes for a video session, where the item at index 0 of
 * scenes is the one loaded and played. When the playback layout changes, it appends pre-roll,
 * content and post-roll items and arms a mid-roll, which onSceneShown puts in front once half the
 * content has played. An ad-marker handler, configured from the ad tag's URL and refresh interval,
 * reports live ad-break status. On an active break, one live ad item per ad-tag slot goes to the
 * front of the scenes and playback restarts; when the break ends, advanceAdScenes is posted to the
 * UI. A broadcast receiver shows or hides the cast button, and release tears down the receiver,
 * socket manager and marker handler.
 */
package com.jalnelin.player.controls;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;
import android.view.View;

import app.device.PlayerLog;
import com.jalnelin.ad.VtnAdListener;
import com.jalnelin.ad.vast.VastAd;
import com.jalnelin.ad.loader.VastError;
import com.jalnelin.cast.CastUtil;
import com.jalnelin.player.R;
import com.jalnelin.player.VtnPlayerListener;
import com.jalnelin.player.admarker.AdBreakListener;
import com.jalnelin.player.admarker.AdMarker;
import com.jalnelin.player.admarker.AdMarkerHandler;
import com.jalnelin.player.playback.PlaybackMedia;
import com.jalnelin.player.playback.Renderer;
import com.jalnelin.player.playlist.AdTagConfig;
import com.jalnelin.player.playlist.Playlist;
import com.jalnelin.player.socket.SocketManager;
import com.jalnelin.utils.VtnFullscreenListener;
import com.jalnelin.utils.VtnUiController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class VideoDirector extends ScenePlayer {

  /**
   * midRollPending says a mid-roll is still owed for this content. midRollArmed gates the
   * per-scene check and is cleared when the mid-roll fires, so it fires at most once per
   * setMidRollPending(true).
   */
  private boolean midRollArmed, midRollPending;
  /**
   * Scratch values for the half-way test, created lazily on the first qualifying onSceneShown and
   * then reused.
   */
  private MidRollState midRollState;

  /**
   * A live break counts as active only while this flag is set and liveAdEndTime is still in the
   * future; see isLiveAdActive.
   */
  private boolean liveAdActive = false;
  private long liveAdEndTime;
  private AdTagConfig liveAdConfig;

  /**
   * Prepared ad items that createLiveAdBreak takes from the front before it builds a new live ad
   * item.
   */
  private List<PlaybackItem> pendingAdBreaks = new ArrayList<>();
  /**
   * Last marker delivered by castManager; updateAdBreak reads its ad status.
   */
  private AdMarker castStatus;
  private AdMarkerHandler castManager;
  private SocketManager adManager;
  /**
   * Lets the anonymous PlaybackItem in createLiveAdBreak call this director's play explicitly from
   * inside the item.
   */
  private final VideoDirector self;
  private final String castAppId;

  public VideoDirector(
      Context context,
      Playlist playlist,
      Renderer player,
      PlayerControls uiLayer,
      VtnPlayerListener vlistener,
      VtnFullscreenListener flistener,
      VtnUiController uiController,
      VtnAdListener alistener,
      String castAppId) {
    super(context, playlist, player, uiLayer, vlistener, flistener, uiController, alistener);
    this.castAppId = castAppId;
    this.self = this;

    // A socket manager is created only when the playlist has an ad break; initAdManager checks
    // this again against videoSource.
    if (playlist.hasAdBreak()) {
      initAdManager();
    } else {
      if (adManager != null) {
        adManager.close();
      }
    }

    // The marker handler is set up only for playlists with an ad tag, and initCastSession further
    // requires that tag to be enabled.
    if (playlist.hasAdTag()) {
      initCastSession();
    }
    // The cast button is wired for every playlist and starts hidden until a device-available
    // broadcast arrives.
    setupCastButton();
  }

  /**
   * A break whose end marker never arrives expires on its own. For example, a break started at t
   * ms with 300 seconds stays active until t + 300000 ms.
   */
  private boolean isLiveAdActive() {
    return (liveAdActive && liveAdEndTime > System.currentTimeMillis());
  }

  /**
   * On an ad status, starts a 300-second break, fills the front of the scenes with live ad items,
   * then reloads and plays the first one. On a cleared status, ends the break.
   */
  private void updateAdBreak() {
    if (castStatus != null) {
      PlayerLog.trace("AD_BREAK: " + castStatus.isAdStatus());
      if (castStatus.isAdStatus()) {
        // A repeated ad marker during a running break is ignored, so the slots are not queued
        // twice.
        if (isLiveAdActive()) {
          return;
        }
        int timeoutSeconds = 300;
        startLiveAdBreak(timeoutSeconds);
        // The first call decides whether anything can be queued; each later call adds one more
        // item at index 0. For example, a slot count of 3 gives three live ad items ahead of the
        // content.
        if (createLiveAdBreak(false)) {
          int adsShown = 1;
          while (adsShown < videoSource.getAdTag().getSlotCount()) {
            createLiveAdBreak(false);
            adsShown++;
          }
          // Pausing, reloading and playing makes the newly inserted front item the current scene.
          pause(false, true);
          loadCurrentScene();
          play(false, true);
        }
      } else {
        if (liveAdActive) {
          liveAdActive = false;
          // The flag is cleared before posting, and the runnable checks it again, so a break that
          // restarts before the UI thread runs is not advanced past its ads.
          postToUi(
              new Runnable() {
                @Override
                public void run() {
                  if (!liveAdActive) {
                    advanceAdScenes();
                  }
                }
              });
        }
      }
    }
  }

  /**
   * Creates and starts the marker handler from the enabled ad tag. Each marker it delivers is
   * stored in castStatus and handled by updateAdBreak.
   */
  private void initCastSession() {
    if (!videoSource.hasAdTag()) {
      return;
    }
    if (!videoSource.getAdTag().isEnabled()) {
      return;
    }
    liveAdConfig = videoSource.getAdTag();
    castManager = new AdMarkerHandler(context);
    castManager.setUrl(liveAdConfig.getUrl());
    castManager.setRefreshSeconds(liveAdConfig.getRefreshSeconds());
    castManager.setListener(
        new AdBreakListener() {
          @Override
          public void onAdBreak(AdMarker event) {
            castStatus = event;
            updateAdBreak();
          }
        });
    castManager.start();
  }

  /**
   * Hides the cast button, registers the receiver that can show it, connects the cast helper with
   * castAppId and installs the click handler.
   */
  private void setupCastButton() {
    uiLayer.getRoot().findViewById(R.id.vtn_btn_cast).setVisibility(View.INVISIBLE);
    registerCastReceiver();
    CastUtil.connect(context, castAppId);
    uiLayer
        .getRoot()
        .findViewById(R.id.vtn_btn_cast)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // The prompt needs an Activity's FragmentManager, and getFragmentManager exists
                // only from Honeycomb on, so the click is ignored in other cases.
                if (!(context instanceof Activity)) {
                  return;
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                  return;
                }
                // Playback is paused before the cast prompt opens with the video's key, title and
                // poster.
                pause(true, false);
                Activity activity = (Activity) context;
                FragmentManager fm = activity.getFragmentManager();
                CastUtil.showPrompt(
                    fm,
                    videoSource.getKey(),
                    videoSource.getTitle(),
                    videoSource.getPosterUrl());
              }
            });
  }

  /**
   * Builds the socket manager only for ad-break playlists, with a callback that overrides nothing.
   */
  private void initAdManager() {
    if (!videoSource.hasAdBreak()) {
      return;
    }
    SocketManager.SocketCallback callback = new SocketManager.SocketCallback() {};
    adManager = new SocketManager(videoSource, mediaPlayer, callback);
  }

  /**
   * Inserts the mid-roll ad at index 0, ahead of the content, and resumes only if the content was
   * playing before. midRollPending is cleared first, so a later half-way check cannot trigger it
   * again.
   */
  private void triggerMidRollAd() {
    if (videoSource == null) {
      return;
    }
    midRollPending = false;
    PlayerLog.trace("VID_DIRECTOR", "MID_ROLL: triggerMidRollAd");
    boolean isInPlayState = false;
    // The play state is read from the front scene before the ad displaces it.
    if (scenes.size() > 0) {
      isInPlayState = scenes.get(0).playing;
    }

    PlayerLog.trace("VID_DIRECTOR", "MID_ROLL: isInPlayState: pre: " + isInPlayState);

    if (videoSource.hasMidRoll()) {
      PlaybackItem midRollItem = new PlaybackItem();
      midRollItem.adTagUrl = videoSource.getMidRoll().getValue();
      midRollItem.playlist = videoSource;
      midRollItem.type = PlaybackItem.ItemType.AD;

      midRollItem.startPosition = 0;
      midRollItem.seekable = false;
      midRollItem.playing = isInPlayState;

      // Playback is paused before the insert, so the content stops before loadCurrentScene
      // switches to the ad.
      pause(true, true);
      scenes.add(0, midRollItem);
      loadCurrentScene();

      if (isInPlayState) {
        play(true, false);
      }

      PlayerLog.trace("VID_DIRECTOR", "MID_ROLL: isInPlayState: post: " + isInPlayState);
    }
  }

  /**
   * Marks a live break active with a deadline timeoutSeconds from now; for example, 300 seconds
   * gives now + 300000 ms. The product is computed in int, so it holds for timeouts up to 2147483
   * seconds.
   */
  private void startLiveAdBreak(int timeoutSeconds) {
    liveAdActive = true;
    liveAdEndTime = System.currentTimeMillis() + (timeoutSeconds * 1000);
    PlayerLog.trace(
        "VID_DIRECTOR",
        "LIVE AD BREAK: " + liveAdActive + ", AUTO END AT " + new Date(liveAdEndTime));
  }

  /**
   * Returns true when an ad item was placed at index 0 straight away: a prepared item if one is
   * pending, otherwise a new live ad item from the ad tag. With showNow, the new item is
   * initialized to load its VAST ad and the method returns false; once the ad arrives, the item
   * inserts itself and restarts playback, but only if the break is still active.
   */
  private boolean createLiveAdBreak(final boolean showNow) {
    if (!videoSource.hasAdTag()) {
      return false;
    }
    boolean isInPlayState = false;
    if (scenes.size() > 0) {
      isInPlayState = scenes.get(0).playing;
    }

    if (videoSource.hasAdTag()) {
      PlayerLog.debug("VID_DIRECTOR", "createLiveAdBreak: " + showNow);
      if (pendingAdBreaks.size() > 0) {
        // Prepared items are used first-in, first-out, and each takes over the current play state.
        PlaybackItem cachedAdItem = pendingAdBreaks.remove(0);
        cachedAdItem.playing = isInPlayState;
        scenes.add(0, cachedAdItem);
        return true;
      }

      PlaybackItem liveAdItem =
          new PlaybackItem() {
            @Override
            public void onVastAd(VastAd ad) {
              super.onVastAd(ad);
              PlayerLog.debug("VID_DIRECTOR", "onAdLoaded: " + showNow);
              // Only items created with showNow insert themselves; items queued directly are
              // already in the scenes.
              if (showNow) {
                if (isLiveAdActive()) {
                  pause(false, true);
                  scenes.add(0, this);
                  loadCurrentScene();
                  self.play(false, true);
                }
              }
            }

            @Override
            public void onError(VastError error) {
              super.onError(error);
              PlayerLog.debug("VID_DIRECTOR", "onAdError: " + showNow);
            }
          };
      liveAdItem.adTagUrl = videoSource.getAdTag().getAdTagUrl();
      liveAdItem.playlist = videoSource;
      liveAdItem.type = PlaybackItem.ItemType.AD;

      liveAdItem.startPosition = 0;
      liveAdItem.seekable = false;
      // The liveAd flag lets onLoadStarted recognise live ad items and not queue another break in
      // front of them.
      liveAdItem.liveAd = true;
      liveAdItem.playing = isInPlayState;

      if (showNow) {
        liveAdItem.initialize(context);
      } else {
        scenes.add(0, liveAdItem);
        return true;
      }
    }
    return false;
  }

  /**
   * Sets both flags together, which re-arms the half-way check for new content or disarms it.
   */
  private void setMidRollPending(boolean pending) {
    midRollPending = pending;
    midRollArmed = pending;
    PlayerLog.trace("VID_DIRECTOR", "MID_ROLL: setupMidRollAdHandle: " + pending);
  }

  /**
   * Unregistering a receiver that is not registered throws IllegalArgumentException; swallowing it
   * lets release run more than once.
   */
  public void unregisterCastReceiver() {
    try {
      context.unregisterReceiver(castEventReceiver);
    } catch (IllegalArgumentException ex) {

    }
  }

  public void registerCastReceiver() {
    context.registerReceiver(
        castEventReceiver, new IntentFilter("VTN_INTENT_FILTER_CAST_EVENTS"));
  }

  /**
   * When exitFS is false, it first reports playback completed and flags a pending replay; when
   * true, it is returning from fullscreen. Either way it appends pre-roll, content and post-roll
   * items in that order, arms the mid-roll and loads the front scene.
   */
  @Override
  protected void onPlaybackLayoutChanged(boolean exitFS) {
    boolean canRunPreRollAd;
    if (!exitFS) {
      replayPending = true;
      playerListener.onVtnVideoEvent(
          EventFactory.buildKey(EventFactory.EventType.VIDEO, "playback_completed"));
      playerListener.onVtnVideoPlaybackCompleted();
    }

    // For example, exitFS false with no ad break gives true, which holds the pre-roll and content
    // behind the replay control; exitFS true always gives false.
    canRunPreRollAd = (!exitFS && !videoSource.hasAdBreak());

    if (!exitFS) {
      PlayerLog.trace("replayAds: " + videoSource.getPlayerSettings().isReplayEnabled());
    }

    // Ads are queued again when returning from fullscreen, or on the replay path only if the
    // settings enable replay.
    if ((videoSource.hasPreRoll()) && (exitFS || videoSource.getPlayerSettings().isReplayEnabled())) {
      PlaybackItem preRollAdItem = new PlaybackItem();
      preRollAdItem.adTagUrl = videoSource.getPreRoll().getValue();
      preRollAdItem.playlist = videoSource;
      preRollAdItem.type = PlaybackItem.ItemType.AD;

      preRollAdItem.startPosition = 0;
      preRollAdItem.seekable = false;
      preRollAdItem.holdForReplay = canRunPreRollAd;
      preRollAdItem.showReplay = canRunPreRollAd;

      scenes.add(preRollAdItem);
    }

    PlaybackItem contentItem = new PlaybackItem();
    contentItem.mediaUrl = videoSource.getMediaUrl();
    contentItem.playlist = videoSource;
    contentItem.type = PlaybackItem.ItemType.CONTENT;
    contentItem.ready = true;
    contentItem.completable = true;

    // Returning from fullscreen resumes at the stored position, clamped to 0 if negative; a replay
    // starts at 0.
    contentItem.startPosition = (exitFS) ? Math.max(0, videoSource.getPositionDuration()) : 0;
    contentItem.holdForReplay = canRunPreRollAd;
    contentItem.showReplay = canRunPreRollAd;

    contentItem.adMedia = new PlaybackMedia(videoSource);
    scenes.add(contentItem);

    // The mid-roll is armed under the same condition as the pre-roll and post-roll.
    setMidRollPending(
        videoSource.hasMidRoll() && (exitFS || videoSource.getPlayerSettings().isReplayEnabled()));

    if ((videoSource.hasPostRoll()) && (exitFS || videoSource.getPlayerSettings().isReplayEnabled())) {
      PlaybackItem postRollAdItem = new PlaybackItem();
      postRollAdItem.adTagUrl = videoSource.getPostRoll().getValue();
      postRollAdItem.playlist = videoSource;
      postRollAdItem.type = PlaybackItem.ItemType.AD;

      postRollAdItem.startPosition = 0;
      postRollAdItem.seekable = false;

      scenes.add(postRollAdItem);
    }
    loadCurrentScene();
  }

  /**
   * While armed, each shown scene is checked, and only a playing, playable content item is
   * measured. The percent uses integer math: playhead 45000 of duration 90000 gives 50 and
   * triggers the mid-roll, while 44999 gives 49.
   */
  @Override
  protected void onSceneShown() {
    super.onSceneShown();
    if (!midRollArmed) {
      return;
    }
    PlaybackItem sceneItem = currentScene();
    if ((sceneItem == null)
        || (!sceneItem.playing)
        || (sceneItem.type != PlaybackItem.ItemType.CONTENT)) {
      return;
    }
    if (!sceneItem.canPlay(mediaPlayer)) {
      return;
    }

    if (midRollState == null) {
      midRollState = new MidRollState();
    }

    midRollState.duration = Math.max(0, mediaPlayer.getDuration());
    midRollState.playhead = Math.max(0, mediaPlayer.getCurrentPosition());

    PlayerLog.verboseLog(
        "VID_DIRECTOR",
        "MID_ROLL: duration: " + midRollState.duration + " , head: " + midRollState.playhead);

    // A zero duration, a zero playhead or a playhead past the duration is skipped, so the percent
    // is never taken from unready values.
    if ((midRollState.duration > 0)
        && ((midRollState.playhead > 0) && (midRollState.playhead <= midRollState.duration))) {
      try {
        midRollState.percentPlayed =
            (100 * midRollState.playhead) / Math.max(1, midRollState.duration);
        // The mid-roll fires once, when half of the content has played.
        if ((midRollState.percentPlayed >= 50) && (midRollPending && midRollArmed)) {
          // The mid-roll is disarmed before it is triggered, so the scene change it causes cannot
          // re-enter this branch.
          midRollArmed = false;
          triggerMidRollAd();
        }
      } catch (ArithmeticException ex) {
      }
    }
  }

  /**
   * The null checks cover playlists where the socket manager or marker handler was never created.
   */
  @Override
  public void release() {
    super.release();
    unregisterCastReceiver();
    if (adManager != null) {
      adManager.close();
    }
    if (castManager != null) {
      castManager.stop();
    }
  }

  /**
   * Handles broadcasts matching the cast-events filter and ignores any other message. The
   * visibility change is posted to the root view's queue, so it runs on the UI thread.
   */
  private BroadcastReceiver castEventReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          String msg = intent.getStringExtra("message");
          Log.d("VID_DIRECTOR", "Got message: " + msg);
          if ("MSG_CAST_DEVICE_AVAILABLE".equals(msg)) {
            if (uiLayer == null) {
              return;
            }
            uiLayer
                .getRoot()
                .post(
                    new Runnable() {
                      public void run() {
                        uiLayer.getRoot().findViewById(R.id.vtn_btn_cast).setVisibility(View.VISIBLE);
                      }
                    });
          } else if ("MSG_NO_CAST_DEVICE_ON_NETOWRK".equals(msg)) {
            if (uiLayer == null) {
              return;
            }
            uiLayer
                .getRoot()
                .post(
                    new Runnable() {
                      public void run() {
                        uiLayer.getRoot().findViewById(R.id.vtn_btn_cast).setVisibility(View.INVISIBLE);
                      }
                    });
          }
        }
      };

  /**
   * During an active live break on an ad-break playlist, each load of a non-live content front
   * scene queues one more live ad item ahead of it. Ad scenes and live ad items are left alone.
   */
  @Override
  protected void onLoadStarted() {
    super.onLoadStarted();
    if (!videoSource.hasAdBreak()) {
      return;
    }
    if (isLiveAdActive()) {
      PlaybackItem current = null;
      if (scenes.size() > 0) {
        current = scenes.get(0);
      }

      if ((current == null)
          || (current.type != PlaybackItem.ItemType.CONTENT)
          || (current.liveAd)) {
        return;
      }
      createLiveAdBreak(false);
    }
  }
}
