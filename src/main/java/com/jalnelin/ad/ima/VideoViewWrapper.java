/*
 * Thin adapter over a VideoView that gives ImaAdManager one object to load, play, pause, release
 * and poll for ads, with positions returned as long milliseconds.
 */
package com.jalnelin.ad.ima;

import android.media.MediaPlayer;
import android.widget.VideoView;

public class VideoViewWrapper {

  private final VideoView videoView;

  public VideoViewWrapper(VideoView videoView) {
    this.videoView = videoView;
  }

  /**
   * Stops and then suspends the view, freeing its MediaPlayer; ImaAdManager calls this on every
   * teardown path.
   */
  public void release() {
    videoView.stopPlayback();
    videoView.suspend();
  }

  public void setCompletionListener(
      final MediaPlayer.OnCompletionListener completionListener) {

    // completionListener must be non-null because it is called without a check, and this replaces
    // any completion listener already on the view.
    videoView.setOnCompletionListener(
        new MediaPlayer.OnCompletionListener() {
          public void onCompletion(MediaPlayer mp) {
            // reset the player and re-attach the surface before forwarding the completion
            mp.reset();
            mp.setDisplay(videoView.getHolder());

            completionListener.onCompletion(mp);
          }
        });
  }

  public void setErrorListener(final MediaPlayer.OnErrorListener errorListener) {
    // Error and prepared listeners pass straight through; unlike completion, the player is not
    // reset first.
    videoView.setOnErrorListener(errorListener);
  }

  public void setPreparedListener(final MediaPlayer.OnPreparedListener preparedListener) {
    videoView.setOnPreparedListener(preparedListener);
  }

  public void setVideoPath(String contentUrl) {
    videoView.setVideoPath(contentUrl);
  }

  public int getBufferPercentage() {
    return videoView.getBufferPercentage();
  }

  public long getCurrentPosition() {
    return videoView.getCurrentPosition();
  }

  public long getDuration() {
    return videoView.getDuration();
  }

  public boolean isPlaying() {
    return videoView.isPlaying();
  }

  public void pause() {
    videoView.pause();
  }

  public void start() {
    videoView.start();
  }

  public void stopPlayback() {
    videoView.stopPlayback();
  }
}
