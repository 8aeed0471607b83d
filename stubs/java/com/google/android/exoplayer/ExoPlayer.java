// Stand-in for ExoPlayer v1 (r1.x), which no registry serves: only the members VtnOfflineExoplayer calls.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArraySet;

/** No media engine: prepare() reports PREPARING then READY, as v1 does, on the creating thread's looper. */
public interface ExoPlayer {
    int STATE_IDLE = 1, STATE_PREPARING = 2, STATE_BUFFERING = 3, STATE_READY = 4, STATE_ENDED = 5;

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
        void onPlayWhenReadyCommitted();
        void onPlayerError(ExoPlaybackException error);
    }

    void prepare(TrackRenderer... renderers);
    void addListener(Listener listener);
    void removeListener(Listener listener);
    void setPlayWhenReady(boolean playWhenReady);
    boolean getPlayWhenReady();
    int getPlaybackState();
    long getDuration();
    long getCurrentPosition();
    void seekTo(long positionMs);
    void release();
    void sendMessage(TrackRenderer target, int messageType, Object message);
    void blockingSendMessage(TrackRenderer target, int messageType, Object message);

    final class Factory {
        private Factory() {}

        public static ExoPlayer newInstance(int rendererCount) {
            return new Player();
        }

        private static final class Player implements ExoPlayer {
            private final Handler events = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
            private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
            private volatile boolean playWhenReady;
            private volatile int state = STATE_IDLE;
            private volatile long positionMs;

            @Override public void prepare(TrackRenderer... renderers) { post(STATE_PREPARING); post(STATE_READY); }
            @Override public void addListener(Listener listener) { listeners.add(listener); }
            @Override public void removeListener(Listener listener) { listeners.remove(listener); }
            @Override public boolean getPlayWhenReady() { return playWhenReady; }
            @Override public int getPlaybackState() { return state; }
            @Override public long getDuration() { return -1; } // ExoPlayer.UNKNOWN_TIME: nothing is decoded
            /**
             * Stays at the last seek, even while playing, where ExoPlayer's position advances with
             * playback.
             */
            @Override public long getCurrentPosition() { return positionMs; }
            @Override public void seekTo(long positionMs) { this.positionMs = positionMs; }
            @Override public void release() { events.removeCallbacksAndMessages(null); }
            /**
             * Messages reach no renderer here, where ExoPlayer delivers them to the target's
             * handleMessage.
             */
            @Override public void sendMessage(TrackRenderer target, int messageType, Object message) {}
            @Override public void blockingSendMessage(TrackRenderer target, int messageType, Object message) {}

            @Override public void setPlayWhenReady(boolean playWhenReady) {
                if (this.playWhenReady == playWhenReady) return;
                this.playWhenReady = playWhenReady;
                for (Listener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
                events.post(() -> { for (Listener l : listeners) l.onPlayWhenReadyCommitted(); });
            }

            private void post(int newState) {
                events.post(() -> {
                    state = newState;
                    for (Listener l : listeners) l.onPlayerStateChanged(playWhenReady, newState);
                });
            }
        }
    }
}
