// Stand-in for ExoPlayer v1 (r1.x), which no registry serves: only the members VtnOfflineExoplayer calls.
package com.google.android.exoplayer.hls;

public final class HlsPlaylist {
    public static final int TYPE_MASTER = 0, TYPE_MEDIA = 1;

    public final String baseUri;
    public final int type;

    HlsPlaylist(String baseUri, int type) { this.baseUri = baseUri; this.type = type; }
}
