/*
 * Stand-in for the Cast framework's link to Google Play services, which a Robolectric host doesn't have:
 * CastContext loads its implementation from the Play services app. Here it stands for a phone with no
 * Cast device around: one shared context, a session manager with no session, a selector for the app's receiver.
 */
package com.jalnelin.stub.cast;

import android.content.Context;

import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(CastContext.class)
public class ShadowCastContext {

    private static CastContext sInstance;
    private SessionManager mSessionManager;

    @Implementation
    protected static CastContext getSharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = Shadow.newInstanceOf(CastContext.class);
        }
        return sInstance;
    }

    @Implementation
    protected SessionManager getSessionManager() {
        if (mSessionManager == null) {
            mSessionManager = Shadow.newInstanceOf(SessionManager.class);
        }
        return mSessionManager;
    }

    @Implementation
    protected MediaRouteSelector getMergedSelector() {
        return new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID))
                .build();
    }
}
