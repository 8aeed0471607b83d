/*
 * Contract for a playback backend: listener setters, loading a URL with its media description,
 * transport controls and position queries. LocalPlayer's implementation reports positions and
 * takes seek targets in seconds.
 */
package com.jalnelin.player.playback;

import android.media.MediaPlayer;

import com.jalnelin.player.controls.SubtitleListener;

public interface Renderer {
    void setPreparedListener(MediaPlayer.OnPreparedListener preparedListener);
    void setErrorListener(MediaPlayer.OnErrorListener errorListener);
    void setCompletionListener(MediaPlayer.OnCompletionListener completionListener);
    void setSubtitleListener(SubtitleListener subtitleListener);
    void load(String url, PlaybackMedia media);
    int getDuration ();
    int getCurrentPosition ();
    int getBufferPercentage ();
    boolean isLiveStream ();
    boolean isPlaying ();
    boolean hasHlsPlayer();
    void start ();
    void pause ();
    void suspend ();
    void seekTo (int seconds);
    void resumeHls();
    void destroy ();
}
