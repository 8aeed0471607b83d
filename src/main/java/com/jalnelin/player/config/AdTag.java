/*
 * Abstract holder for an ad tag source, poll URL and poll interval.
 */
package com.jalnelin.player.config;

public abstract class AdTag {

    protected String source;
    protected String pollUrl;
    protected String pollInterval;

}
