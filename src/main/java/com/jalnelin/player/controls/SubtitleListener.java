/*
 * Declares the callbacks a player uses to pass subtitle text, ad events, user interaction and
 * seek-thumbnail data to its host.
 */
package com.jalnelin.player.controls;

import com.jalnelin.player.seekthumb.SeekThumbInfo;

public interface SubtitleListener
{
    public void onSubtitleText(String text);
    public void onAdPlaybackEvent(int event);
    public void showUiLayer();
    public void onSurfaceClick();
    public void onAdSkipped();
    public void onControlEvent(SeekThumbInfo seekThumbData);
}
