/*
 * Supplies the cast framework configuration. It uses the default media receiver and points the
 * media notification and the expanded controller at one activity class. Subclasses choose that
 * class through getVtnCastExpandableActivityName. The notification buttons come from
 * VtnCastPlayer.
 */
package com.jalnelin.theme.app.venus.model.cast;

import android.content.Context;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.List;

public abstract class VtnCastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {
        NotificationOptions notificationOptions=new NotificationOptions.Builder()
                .setTargetActivityClassName(getVtnCastExpandableActivityName())
                .build();

        // The notification here comes from VtnCastPlayer, and the expanded controller uses the
        // same activity name.
        CastMediaOptions mediaOptions=new CastMediaOptions.Builder()
                .setNotificationOptions(VtnCastPlayer.getNotificationOptions(context,getVtnCastExpandableActivityName()))
                .setExpandedControllerActivityClassName(getVtnCastExpandableActivityName())
                .build();

        CastOptions castOptions =new CastOptions.Builder()
                .setReceiverApplicationId(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID)
                .setCastMediaOptions(mediaOptions)
                .build();
        return castOptions;
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Returns null, so no extra session providers are added.
        return null;
    }

    /**
     * Fully qualified class name used both as the notification target and as the expanded
     * controller activity.
     */
    protected abstract String getVtnCastExpandableActivityName();
}
