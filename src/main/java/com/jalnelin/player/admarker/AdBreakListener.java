package com.jalnelin.player.admarker;

/**
 * Receives ad-on markers once the sequence matches, and ad-off markers straight away.
 */
public interface AdBreakListener {
    void onAdBreak(AdMarker marker);
}
