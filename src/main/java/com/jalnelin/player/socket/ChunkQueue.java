package com.jalnelin.player.socket;

import java.util.HashMap;

public class ChunkQueue {
    HashMap<Integer, Object> chunks = new HashMap<>();
    HashMap<Integer, Integer> chunkIndexes = new HashMap<>();
    /**
     * Clears both maps together under the instance lock.
     */
    public synchronized void clear() {
        this.chunks.clear();
        this.chunkIndexes.clear();
    }

    @Override
    public String toString() {
        return "VtnChunkQueue: " + chunks.size() + " chunk(s) available";
    }
}
