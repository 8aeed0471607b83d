// Stand-in for ExoPlayer v1 (r1.x), which no registry serves: only the members VtnOfflineExoplayer calls.
package com.google.android.exoplayer.chunk;

public abstract class Chunk {
    public int type, trigger, parentId;
}
