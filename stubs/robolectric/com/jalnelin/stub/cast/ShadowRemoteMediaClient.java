/*
 * Stand-in for the media channel to a Cast receiver (a device, see ShadowCastSession): it takes the media the app
 * loads, plays it on the clock from the asked position, and reports its progress to the app's progress listeners.
 */
package com.jalnelin.stub.cast;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RemoteMediaClient.class)
public class ShadowRemoteMediaClient {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaInfo mMediaInfo;
    private long mStartPosition;
    private long mLoadedAt;

    @Implementation
    protected PendingResult<RemoteMediaClient.MediaChannelResult> load(MediaInfo mediaInfo, boolean autoplay, long position) {
        // Play starts whatever autoplay says, unlike a real receiver, which leaves the media
        // paused when it is false.
        mMediaInfo = mediaInfo;
        mStartPosition = position;
        mLoadedAt = SystemClock.uptimeMillis();
        // Returns null here, unlike the real client, which returns a PendingResult for the load
        // request.
        return null;
    }

    @Implementation
    protected MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    @Implementation
    protected MediaStatus getMediaStatus() throws JSONException {
        if (mMediaInfo == null) {
            return null;
        }
        MediaStatus status = new MediaStatus(new JSONObject().put("mediaSessionId", 1).put("playerState", isPlaying() ? "PLAYING" : "IDLE")
                .put("currentTime", getApproximateStreamPosition() / 1000.0));
        status.setMediaInfo(mMediaInfo);
        return status;
    }

    @Implementation
    protected boolean isPlaying() {
        return mMediaInfo != null && getApproximateStreamPosition() < mMediaInfo.getStreamDuration();
    }

    @Implementation
    protected long getApproximateStreamPosition() {
        return mMediaInfo == null ? 0 : Math.min(mStartPosition + SystemClock.uptimeMillis() - mLoadedAt, mMediaInfo.getStreamDuration());
    }

    @Implementation
    protected long getStreamDuration() {
        return mMediaInfo == null ? 0 : mMediaInfo.getStreamDuration();
    }

    @Implementation
    protected int getPlayerState() {
        return isPlaying() ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_IDLE;
    }

    @Implementation
    protected long getApproximateAdBreakClipPositionMs() {
        return 0;
    }

    @Implementation
    protected boolean addProgressListener(final RemoteMediaClient.ProgressListener listener, final long periodMs) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onProgressUpdated(getApproximateStreamPosition(), mMediaInfo == null ? 0 : mMediaInfo.getStreamDuration());
                if (isPlaying()) {
                    mHandler.postDelayed(this, periodMs);
                }
            }
        }, periodMs);
        return true;
    }

    @Implementation
    protected void addListener(RemoteMediaClient.Listener listener) {
    }

    @Implementation
    protected void removeListener(RemoteMediaClient.Listener listener) {
    }
}
