/*
 * Offers a player listener whose video event, ready and playback-completed callbacks all do
 * nothing when invoked.
 */
package com.jalnelin.player.controls;

import com.jalnelin.player.VtnPlayerListener;
import com.jalnelin.player.VtnVideoInfo;

class DefaultPlayerListener implements VtnPlayerListener {
    @Override
    public void onVtnVideoEvent(String event) {}
    @Override
    public void onVtnVideoReady(VtnVideoInfo videoInfo){}
    @Override
    public void onVtnVideoPlaybackCompleted(){}
}
