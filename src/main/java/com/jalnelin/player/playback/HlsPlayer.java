/*
 * A subclass that adds nothing to PlayerManager; its constructor passes the view, URL, media and
 * styled player view straight to the superclass.
 */
package com.jalnelin.player.playback;

import android.widget.VideoView;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.jalnelin.player.exoplayer.PlayerManager;

public class HlsPlayer extends PlayerManager {

    public HlsPlayer(VideoView paramVideoView, String paramString, PlaybackMedia paramMedia, StyledPlayerView paramStyledPlayerView){
        super(paramVideoView, paramString, paramMedia, paramStyledPlayerView);
    }
}
