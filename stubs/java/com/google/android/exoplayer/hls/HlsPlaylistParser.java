// Stand-in for ExoPlayer v1 (r1.x), which no registry serves: only the members VtnOfflineExoplayer calls.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.upstream.UriLoadable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/** Reads only what the caller uses: the playlist type (master or media) and its base URI. */
public final class HlsPlaylistParser implements UriLoadable.Parser<HlsPlaylist> {
    @Override
    public HlsPlaylist parse(String connectionUrl, InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String line = reader.readLine();
        if (line == null || !line.trim().startsWith("#EXTM3U")) throw new IOException("Input does not start with the #EXTM3U header");
        while ((line = reader.readLine()) != null) {
            if (line.startsWith("#EXT-X-STREAM-INF")) return new HlsPlaylist(connectionUrl, HlsPlaylist.TYPE_MASTER);
        }
        return new HlsPlaylist(connectionUrl, HlsPlaylist.TYPE_MEDIA);
    }
}
