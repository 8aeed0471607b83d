// Stand-in for ExoPlayer v1 (r1.x), which no registry serves: only the members VtnOfflineExoplayer calls.
package com.google.android.exoplayer.upstream;

import android.os.Handler;

/** No media is transferred through the stand-in, so there is nothing to sample. */
public final class DefaultBandwidthMeter implements BandwidthMeter {
    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {}

    @Override public void onTransferStart() {}
    @Override public void onBytesTransferred(int bytesTransferred) {}
    @Override public void onTransferEnd() {}
}
