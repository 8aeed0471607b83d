/*
 * Callback invoked with cast media info once it is ready.
 */
package com.jalnelin.utils;

import com.google.android.gms.cast.MediaInfo;

public interface VtnCastMediaListener {
    public boolean onVtnCastMediaReady(MediaInfo mediaInfo);
}
