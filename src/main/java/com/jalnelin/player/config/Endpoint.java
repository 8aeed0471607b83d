/*
 * Abstract base pairing a name with a URL.
 */
package com.jalnelin.player.config;

public abstract class Endpoint {

    protected String name;
    protected String url;

}
