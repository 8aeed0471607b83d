package com.jalnelin.player.controls;

import com.jalnelin.player.seekthumb.SeekThumbInfo;

public interface SubtitleListener
{
    public void onVideoEvent(String event);
    public void onProgress(int progress);
    public void onPlay();
    public void onPause();
    public void onEnd();
    public void onSeekPreview(SeekThumbInfo seekThumbData);
}
