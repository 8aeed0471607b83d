/*
 * Lets the host decide whether the player's title and header keep their space in portrait.
 */
package com.jalnelin.theme.app.venus.model.video.player.callback;

//-------------------------------------------------------
public interface VtnAppPlayerFragmentCallback {

    public boolean canShowPlayerHeaderViewInPortrait();
}
//-------------------------------------------------------
