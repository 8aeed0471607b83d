// Stand-in for ExoPlayer v1 (r1.x), which no registry serves: only the members VtnOfflineExoplayer calls.
package com.google.android.exoplayer;

import android.net.Uri;

import com.google.android.exoplayer.upstream.DefaultUriDataSource;

public final class SingleSampleSource implements SampleSource {
    public SingleSampleSource(Uri uri, DefaultUriDataSource dataSource, MediaFormat format) {}
}
