package com.jalnelin.player.playlist;

import com.jalnelin.player.config.SubtitleTrackBase;

/**
 * Read-only view of the track fields held by SubtitleTrackBase.
 */
public class SubtitleTrack extends SubtitleTrackBase {

    public String getFile() {
        return this.file;
    }

    /**
     * Returns the same field as getFile(); no URL handling is done here.
     */
    public String getFileUrl() {
        return this.file;
    }

    public String getLanguage() {
        return this.language;
    }

    public String getCode() {
        return this.code;
    }

    public boolean isDefault() {
        return this.isDefault;
    }
}
