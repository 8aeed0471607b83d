/*
 * Abstract base pairing a name with an integer time.
 */
package com.jalnelin.player.config;

public abstract class TimeMarker {

    protected String name;
    protected int time;

}
