/*
 * Stand-in for the Cast session manager of Google Play services (see ShadowCastContext): no Cast session is
 * ever open; listeners are kept so that the app's add/remove pairs work.
 */
package com.jalnelin.stub.cast;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(SessionManager.class)
public class ShadowSessionManager {

    private final List<SessionManagerListener> mListeners = new ArrayList<>();

    @Implementation
    protected CastSession getCurrentCastSession() {
        return null;
    }

    @Implementation
    protected void addSessionManagerListener(SessionManagerListener listener) {
        mListeners.add(listener);
    }

    @Implementation
    protected void removeSessionManagerListener(SessionManagerListener listener) {
        mListeners.remove(listener);
    }
}
