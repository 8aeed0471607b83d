/*
 * Loads media onto a connected cast session and opens the expanded controller screen. The host
 * calls onCreate to get the session manager, then onResume and onPause to add and remove the
 * session listener, so session-start callbacks only arrive in between. Media that arrives through
 * onVtnCastMediaReady is kept in mLastMediaInfo. When a session starts later, it is loaded again.
 * An optional weakly held player gives the start position for the remote load.
 */
package com.jalnelin.theme.app.venus.model.cast;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.player.VtnVideoPlayer;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.activity.BaseCastExpandedControlsActivity;
import com.jalnelin.utils.VtnCastMediaListener;

import java.lang.ref.WeakReference;

public class VtnCastHandler implements VtnCastMediaListener {
    private final String TAG=getClass().getName();
    private final Context mContext;
    /**
     * Refreshed by onResume and isConnected, and cleared by onPause. loadMedia relies on the
     * refresh that isConnected does just before it.
     */
    private CastSession mCastSession;
    private SessionManager mSessionManager;

    /**
     * Weak so the handler does not keep the player alive; a cleared reference makes loads start at
     * position zero.
     */
    private WeakReference<VtnVideoPlayer> mPlayer;
    /**
     * Last media handed over by onVtnCastMediaReady, replayed by onVtnCastSessionStarted.
     */
    private MediaInfo mLastMediaInfo;

    private final SessionManagerListener mSessionManagerListener = new SessionManagerListenerImpl();

    public VtnCastHandler(Context context)
    {
        mContext=context;
    }

    /**
     * Must run before onResume, which silently skips listener registration while mSessionManager
     * is null.
     */
    public void onCreate() {
        mSessionManager = CastContext.getSharedInstance(mContext).getSessionManager();
    }

    public void onResume() {
        if (mSessionManager != null) {
            mCastSession = mSessionManager.getCurrentCastSession();
            mSessionManager.addSessionManagerListener(mSessionManagerListener);
        }
    }

    public void onPause() {
        mSessionManager.removeSessionManagerListener(mSessionManagerListener);
        mCastSession = null;
    }

    /**
     * Re-reads the shared session manager and current session on every call, so it also updates
     * mCastSession as a side effect.
     */
    public boolean isConnected() {
        mSessionManager = CastContext.getSharedInstance(mContext.getApplicationContext()).getSessionManager();
        if(mSessionManager!=null) {
            mCastSession = mSessionManager.getCurrentCastSession();
            if (mCastSession != null) {
                return mCastSession.isConnected();
            }
            return false;
        }
        return false;
    }

    public void setVideoPlayerForCast(VtnVideoPlayer player)
    {
        mPlayer = new WeakReference<VtnVideoPlayer>(player);
    }

    /**
     * Returns false without loading when not connected, when mediaInfo is null, or when there is
     * no session. Otherwise it loads, autoplaying, and returns true.
     */
    public boolean loadMedia(MediaInfo mediaInfo) {

        if (!isConnected()) {
            return false;
        }
        if(mediaInfo == null)
        {
            return false;
        }
        if(mCastSession==null) {
            return false;
        }


        int playerCurrentPosition=0;
        if(mPlayer!=null) {
            if (mPlayer.get() != null) {
                // The position is cast to int, then multiplied by 1000 and clamped at zero. For
                // example, a reported 12 becomes a start position of 12000.
                playerCurrentPosition=Math.max(0,(int)mPlayer.get().getCurrentPosition()*1000);
            }
        }

        RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();

        // Subtitle style starts from the device caption settings and overrides only the text
        // colour and a fixed ARGB background.
        TextTrackStyle ts = TextTrackStyle.fromSystemSettings(mContext);
        int text_color= mContext.getResources().getColor(R.color.vtn_subtitle_text_color);
        ts.setForegroundColor(text_color);
        ts.setBackgroundColor(Color.parseColor("#80000000"));

        mediaInfo.setTextTrackStyle(ts);

        remoteMediaClient.load(mediaInfo, true, playerCurrentPosition);

        // Each load registers another progress listener with a 500 ms interval; it only logs
        // duration and progress.
        remoteMediaClient.addProgressListener(
                new RemoteMediaClient.ProgressListener() {
                    @Override
                    public void onProgressUpdated(long progressMs, long durationMs) {
                        VtnLog.logger(TAG,"onProgressUpdated: "+durationMs+", "+progressMs);
                    }
                }, 500);

        mContext.startActivity(BaseCastExpandedControlsActivity.getVtnIntent(mContext));

        return true;
    }

    @Override
    public boolean onVtnCastMediaReady(MediaInfo mediaInfo) {
        // Stored before loading so a session started later can replay it even if this load returns
        // false.
        mLastMediaInfo =  mediaInfo;
        return loadMedia(mediaInfo);
    }

    /**
     * Only session ended and session started are forwarded; every other callback is ignored.
     */
    private class SessionManagerListenerImpl implements SessionManagerListener {

        @Override
        public void onSessionEnded(Session session, int error) {
            onVtnCastSessionEnded();
        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {

        }

        @Override
        public void onSessionResumeFailed(Session session, int i) {
        }

        @Override
        public void onSessionStarted(Session session, String sessId) {
            onVtnCastSessionStarted();
        }

        @Override
        public void onSessionStartFailed(Session session, int i) {}

        @Override
        public void onSessionStarting(Session session) {}

        @Override
        public void onSessionEnding(Session session) {}

        @Override
        public void onSessionResuming(Session session, String s) {}

        @Override
        public void onSessionSuspended(Session session, int i) {}
    }

    protected void onVtnCastSessionStarted()
    {
        if(mLastMediaInfo!=null)
        {
            loadMedia(mLastMediaInfo);
        }
    }

    /**
     * Empty hook; subclasses may override it.
     */
    protected void onVtnCastSessionEnded()
    {

    }
}
