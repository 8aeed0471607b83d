/*
 * Stand-in for a Cast framework session (see ShadowSessionManager): a session exists only once started, connected.
 */
package com.jalnelin.stub.cast;

import com.google.android.gms.cast.framework.Session;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Session.class)
public class ShadowSession {

    @Implementation
    protected boolean isConnected() {
        // Always true, unlike the real session.
        return true;
    }
}
