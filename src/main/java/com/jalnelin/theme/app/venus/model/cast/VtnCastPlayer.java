/*
 * Builds the cast media notification options with rewind, play/pause, forward and stop-casting
 * buttons, a 30-second skip step and a chosen target activity.
 */
package com.jalnelin.theme.app.venus.model.cast;

import android.content.Context;

import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.ArrayList;
import java.util.List;

public class VtnCastPlayer {
    public VtnCastPlayer(Context context)
    {

    }
    public static NotificationOptions getNotificationOptions(Context context,String actName) {
        VtnCastPlayer castPlayer=new VtnCastPlayer(context);
        return castPlayer.buildNotification(actName);
    }

     public NotificationOptions buildNotification(final String actName) {
        final List<String> buttonActions = new ArrayList<>();
        buttonActions.add(MediaIntentReceiver.ACTION_REWIND);
        buttonActions.add(MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK);
        buttonActions.add(MediaIntentReceiver.ACTION_FORWARD);
        buttonActions.add(MediaIntentReceiver.ACTION_STOP_CASTING);

        // Indices into buttonActions for the compact notification view: 1 is play/pause toggle and
        // 3 is stop casting.
        final int[] compatButtonActionsIndices = new int[]{1, 3};

        return new NotificationOptions.Builder()
                .setActions(buttonActions, compatButtonActionsIndices)
                .setSkipStepMs(30 * 1000)
                .setTargetActivityClassName(actName)
                .build();
    }
}
