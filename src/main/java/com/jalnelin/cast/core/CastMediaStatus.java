package com.jalnelin.cast.core;

/**
 * Holder for the media's id, duration and position. DlnaDevice sets the times in whole seconds, or
 * 0 when they can't be parsed.
 */
public class CastMediaStatus {

    private String contentId;
    private long duration;
    private long position;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }
}
