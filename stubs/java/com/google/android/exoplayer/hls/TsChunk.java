// Stand-in for ExoPlayer v1 (r1.x), which no registry serves: only the members VtnOfflineExoplayer calls.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.chunk.Chunk;

public final class TsChunk extends Chunk {}
