/*
 * Stand-in for the Cast framework's link to Google Play services, which a Robolectric host doesn't have:
 * CastContext loads its implementation from the Play services app. Here it stands for a phone with no
 * Cast device around: one shared context with the options of the app's OptionsProvider (named in the manifest, as the
 * framework reads it), a session manager with no session, a selector for the options' receiver.
 */
package com.jalnelin.stub.cast;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(CastContext.class)
public class ShadowCastContext {

    private static CastContext sInstance;
    private SessionManager mSessionManager;
    private CastOptions mOptions;

    @Implementation
    protected static CastContext getSharedInstance(Context context) {
        // There is no main-thread check here, unlike the real CastContext, which throws when
        // called off the main thread.
        if (sInstance == null) {
            sInstance = Shadow.newInstanceOf(CastContext.class);
            try {
                String provider = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA).metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME");
                ((ShadowCastContext) Shadow.extract(sInstance)).mOptions =
                        ((OptionsProvider) Class.forName(provider).newInstance()).getCastOptions(context.getApplicationContext());
            } catch (Exception e) {
                throw new IllegalStateException("The manifest names no usable OptionsProvider", e);
            }
        }
        return sInstance;
    }

    @Implementation
    protected CastOptions getCastOptions() {
        return mOptions;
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
                .addControlCategory(CastMediaControlIntent.categoryForCast(mOptions.getReceiverApplicationId()))
                .build();
    }
}
