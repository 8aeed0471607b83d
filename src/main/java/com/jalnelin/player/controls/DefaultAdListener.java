/*
 * Supplies an ad listener whose event and error callbacks do nothing, for callers without ad
 * handling.
 */
package com.jalnelin.player.controls;

import com.jalnelin.ad.VtnAdListener;

public class DefaultAdListener implements VtnAdListener
{
    @Override
    public void onVtnAdEvent(String event) {
        // default blank
    }

    @Override
    public void onVtnAdError(){
        // default blank
    }
}
