/*
 * One media file of a linear ad: its url, MIME type and API framework, plus checks on whether its
 * type is accepted for playback.
 */
package com.jalnelin.ad.vast2;

import app.device.VastErrorCode;
import com.jalnelin.ad.loader.VastError;

public class MediaFile {
    protected String url, type,  apiFramework;
    private VastError error;

    public String getApiFramework() {
        return apiFramework;
    }

    protected VastError getError() {
        if(error == null) {
            validateMediaFile();
        }
        return error;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    /**
     * Only the two listed types count as playable; a null type or any other type does not.
     */
    protected boolean isPlayable() {

        if(type != null) {
            switch (type) {
                case "application/vnd.jalnelin-googleima":
                case "video/mp4":
                    return true;
            }
        }

        return false;
    }

    /**
     * A missing or empty url gives EC_401; a url with an unplayable type gives EC_403 with no
     * detail; a playable one clears the error. Example: a url with type video/webm gives EC_403.
     */
    protected boolean validateMediaFile() {
        boolean valid = true;

        error = VastError.createFrom(VastErrorCode.EC_401);
        error.setDetail("MediaFile tag unavailable");

        if(url == null || "".equals(url)) {
            return false;
        }
        boolean playable = isPlayable();
        if(playable) {
            error = null;
            return valid;
        }
        error = VastError.createFrom(VastErrorCode.EC_403);
        return false;

    }

    @Override
    public String toString() {
        return "[TYPE: " + type +"," + url + "]";
    }

}
