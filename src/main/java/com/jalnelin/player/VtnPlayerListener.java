/*
 * Callbacks a player client receives for video readiness, named events and playback completion.
 */
package com.jalnelin.player;

public interface VtnPlayerListener {
  void onVtnVideoReady(VtnVideoInfo vtnVideoInfo);

  void onVtnVideoEvent(String eventType);

  void onVtnVideoPlaybackCompleted();
}
