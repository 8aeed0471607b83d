/*
 * Stand-in for a connected Cast session of Google Play services (see ShadowSessionManager): its media channel is
 * the stand-in receiver of ShadowRemoteMediaClient.
 */
package com.jalnelin.stub.cast;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(CastSession.class)
public class ShadowCastSession extends ShadowSession {

    private RemoteMediaClient mClient;

    @Implementation
    protected RemoteMediaClient getRemoteMediaClient() {
        if (mClient == null) {
            mClient = Shadow.newInstanceOf(RemoteMediaClient.class);
        }
        return mClient;
    }

    /**
     * The listener is ignored here; the real session registers it.
     */
    @Implementation
    protected void addCastListener(Cast.Listener listener) {
    }

    @Implementation
    protected void removeCastListener(Cast.Listener listener) {
    }
}
