/*
 * Abstract subtitle track fields: file, language name, code and default flag.
 */
package com.jalnelin.player.config;

public abstract class SubtitleTrackBase {

    protected String file;
    protected String language;
    protected String code;
    protected boolean isDefault;

}
