// Stand-in for ExoPlayer v1 (r1.x), which no registry serves: only the members VtnOfflineExoplayer calls.
package com.google.android.exoplayer;

public final class MediaFormat {
    public static final int NO_VALUE = -1;

    private MediaFormat() {}

    /**
     * Arguments are dropped; the returned format carries none of them.
     */
    public static MediaFormat createTextFormat(int trackId, String mimeType, int bitrate, long durationUs, String language) {
        return new MediaFormat();
    }
}
