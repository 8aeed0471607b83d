/*
 * Abstract poll settings; the constructor defaults interval to 10 and retries to 3.
 */
package com.jalnelin.player.config;

public abstract class PollConfig {

    protected String url;
    protected String label;
    protected int interval;
    protected int retries;

    public PollConfig() {
        interval = 10;
        retries = 3;
    }
}
