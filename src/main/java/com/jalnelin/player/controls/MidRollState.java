/*
 * Holds duration, playhead and percent played for the mid-roll check.
 */
package com.jalnelin.player.controls;

class MidRollState {
    
    public int duration;
    public int playhead;
    public int percentPlayed;
}
