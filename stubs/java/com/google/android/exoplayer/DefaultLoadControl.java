// Stand-in for ExoPlayer v1 (r1.x), which no registry serves: only the members VtnOfflineExoplayer calls.
package com.google.android.exoplayer;

import com.google.android.exoplayer.upstream.DefaultAllocator;

public final class DefaultLoadControl implements LoadControl {
    /**
     * The allocator is ignored, as nothing is buffered here.
     */
    public DefaultLoadControl(DefaultAllocator allocator) {}
}
