/*
 * A linear creative part: skip offset, media files, click URLs and tracking URLs by event, plus a
 * check that at least one media file is usable.
 */
package com.jalnelin.ad.vast2;

import com.jalnelin.ad.loader.VastError;
import app.device.VastErrorCode;

import java.util.ArrayList;
import java.util.List;

public class Linear {
    protected String skipOffset;
    protected List<MediaFile> mediaFiles = new ArrayList<>();
    protected VastUrlGroup videoClicks;
    protected StringListMap trackingEvents;
    private VastError error;


    /**
     * Validates again whenever no error is stored, so a valid linear returns null each time it is
     * asked.
     */
    protected VastError getError() {
        if(error == null) {
            validateMediaFiles();
        }
        return error;
    }

    public String getSkipOffset() {
        return skipOffset;
    }

    public  StringListMap getTrackingEvents () {
        return trackingEvents;
    }

    /**
     * Picks the first media file whose type is playable, without checking its url; returns null
     * when none qualify.
     */
    public MediaFile getPlayableMediaFile() {
        for(MediaFile file: mediaFiles) {
            if(file.isPlayable()) {
                return file;
            }
        }
        return null;
    }

    public VastUrlGroup getVideoClicks() {
        return videoClicks;
    }

    /**
     * The first file that validates wins and clears the error; otherwise the error is that of the
     * last file checked, or EC_401 when the list is empty.
     */
    protected boolean validateMediaFiles() {
        boolean valid = true;
        error = VastError.createFrom(VastErrorCode.EC_401);
        error.setDetail("MediaFile Tag unavailable");
        for(MediaFile media: mediaFiles) {

            if(media.validateMediaFile()) {
                valid = true;
                error = null;
                return valid;
            }

            error = media.getError();
        }

        return false;
    }

    @Override
    public String toString() {
        String out = "\n" + mediaFiles;
        if(videoClicks != null) {
            out += "\n;;;" + videoClicks;
        }
        if(trackingEvents != null) {
            out += "\n;;;" + trackingEvents;
        }
        return out;
    }
}
