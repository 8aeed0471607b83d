/*
 * Public, mutable request options shared by loader and parser; testMode switches the loader to a
 * GET with no parameters and another error code.
 */
package com.jalnelin.ad.loader;

public class RequestSettings {

    public boolean useSandbox = false;
    public int maxWrapperDepth = 4;
    public String playerName = "SAMPLEPLAYER";
    public boolean testMode = false;
    public boolean allowSkip = true;
    public boolean allowFullscreen = true;
    public boolean autoPlay = false;
    public boolean allowMute = false;
}
