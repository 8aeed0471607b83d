// Stand-in for ExoPlayer v1 (r1.x), which no registry serves: only the members VtnOfflineExoplayer calls.
package com.google.android.exoplayer;

public final class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {
    public static final int MSG_SET_VOLUME = 1;

    public MediaCodecAudioTrackRenderer(SampleSource source) {}
}
