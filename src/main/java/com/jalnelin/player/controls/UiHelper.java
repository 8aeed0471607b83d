/*
 * Holds playback and UI state flags shared by subclasses, plus a synchronized timer that reports a
 * short and a full timeout.
 */
package com.jalnelin.player.controls;

public abstract class UiHelper
{
    public int state;
    public boolean started = false;
    public boolean paused = false;
    public boolean ended = false;
    public boolean buffering = false ;
    public boolean muted = false ;
    public boolean fullscreen = false ;
    protected boolean locked = false ;
    protected boolean hidden = false ;

    protected long startTime = 0;
    public boolean adShown = false ;
    public boolean seeking = false ;
    public long lastPosition = 0 ;

    /**
     * The first call sets startTime and later calls measure from it: if started at t=0, a call at
     * t=4000 ms returns true for the 3-second check but false for the 10-second one.
     */
    protected synchronized boolean hasTimedOut(boolean check_fully) {
        // the clock starts on the first call
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        final long TIMEOUT_DELTA = 1000 * 3;
        final long TOTAL_DELTA = 1000 * 10;
        if (!check_fully) {
            return (System.currentTimeMillis() - startTime > TIMEOUT_DELTA);
        }
        return (System.currentTimeMillis() - startTime > TOTAL_DELTA);
    }
}
