/*
 * Stand-in for the Cast session manager of Google Play services (see ShadowCastContext): no Cast session is open
 * until a test's startSession(), as when the viewer picks a Cast device in the Cast button's chooser; the listeners
 * the app adds are told of it as the framework tells them.
 */
package com.jalnelin.stub.cast;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

@Implements(SessionManager.class)
public class ShadowSessionManager {

    private final List<SessionManagerListener> mListeners = new ArrayList<>();
    private CastSession mSession;

    @Implementation
    protected CastSession getCurrentCastSession() {
        return mSession;
    }

    /** The viewer picks a Cast device: a session starts. */
    @SuppressWarnings("unchecked")
    public void startSession() {
        mSession = Shadow.newInstanceOf(CastSession.class);
        for (SessionManagerListener listener : new ArrayList<>(mListeners)) {
            listener.onSessionStarting(mSession);
            listener.onSessionStarted(mSession, "vtn-cast-session");
        }
    }

    @Implementation
    protected void addSessionManagerListener(SessionManagerListener listener) {
        mListeners.add(listener);
    }

    /**
     * The session class is ignored here; the real manager tells the listener only of sessions of
     * that class.
     */
    @Implementation
    protected void addSessionManagerListener(SessionManagerListener listener, Class sessionClass) {
        mListeners.add(listener);
    }

    @Implementation
    protected void removeSessionManagerListener(SessionManagerListener listener) {
        mListeners.remove(listener);
    }

    @Implementation
    protected void removeSessionManagerListener(SessionManagerListener listener, Class sessionClass) {
        mListeners.remove(listener);
    }
}
