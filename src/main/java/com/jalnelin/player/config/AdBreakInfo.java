/*
 * Abstract holder for an ad-break notification URL and request string.
 */
package com.jalnelin.player.config;

public abstract class AdBreakInfo {

    protected String notificationUrl;
    protected String request;

}
