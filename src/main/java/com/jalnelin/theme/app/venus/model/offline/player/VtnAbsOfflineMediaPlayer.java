/*
 * Player contract for offline videos that lets the activity drive either of its two engines
 * through one type. The activity supplies the node, an optional subtitle path and the file URI
 * before calling start. It pauses through this type on lifecycle and audio focus changes. Listener
 * setters use the platform MediaPlayer callback types.
 */
package com.jalnelin.theme.app.venus.model.offline.player;

import android.media.MediaPlayer;
import android.net.Uri;

import com.jalnelin.base.v2.model.node.offline.VtnNodeOfflineVideo;

public abstract class VtnAbsOfflineMediaPlayer {

    public abstract void setVideoURI(Uri uri);
    public abstract int getBufferPercentage();
    public abstract int getCurrentPosition();
    public abstract int getDuration();
    public abstract void pause();
    public abstract void reqSubtitleToggle();
    public abstract void setupSubtitlePath(String localCode, String filepath);
    public abstract boolean isPlaying();
    public abstract void seekTo(int position);
    public abstract void setOnPreparedListener(MediaPlayer.OnPreparedListener l);
    public abstract void setOnErrorListener(MediaPlayer.OnErrorListener l);
    public abstract void setOnCompletionListener(MediaPlayer.OnCompletionListener l);
    public abstract void start();
    public abstract void onDestroy();
    public abstract void setupVideoOfflineNodeObject(VtnNodeOfflineVideo mVtnNodeOfflineVideo);

}
