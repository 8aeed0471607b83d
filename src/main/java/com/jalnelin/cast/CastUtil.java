/*
 * Static helpers that start the cast service with an app key, show the cast prompt dialog and
 * broadcast cast events. The service reads the key from the same extra name, and receivers must
 * register for the same action string to get the messages.
 */
package com.jalnelin.cast;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;

import app.device.PlayerLog;
import com.jalnelin.player.cast.view.CastPromptDialog;

public class CastUtil {
    public static void showPrompt(FragmentManager fragmentManager, String deviceId, String videoId, String playlistId) {
        CastPromptDialog mediaRouteChooserDialogFragment = CastPromptDialog.newInstance(deviceId, videoId, playlistId);
        mediaRouteChooserDialogFragment.show(fragmentManager, "VtnCastPromptFragment");
    }
    /**
     * Uses the application context so the service start is not tied to the caller. Each call
     * delivers the key again to onStartCommand.
     */
    public static void connect(Context context, String appKey) {
        Intent serviceIntent = new Intent(context.getApplicationContext(),
                VtnCastService.class);
        serviceIntent.putExtra("JALNELIN_APP_KEY", appKey);
        context.getApplicationContext().startService(serviceIntent);

        PlayerLog.verbose("VtnCastUtil", "connect");
    }

    /**
     * Protected, so only this package and subclasses can broadcast. VtnCastService uses it for
     * queue updates.
     */
    protected static void sendCastBroadcast(Context context, String msg) {
        Intent intent = new Intent("VTN_INTENT_FILTER_CAST_EVENTS");
        intent.putExtra("message", msg);
        context.sendBroadcast(intent);
        PlayerLog.verbose("VtnCastUtil", "sendCastBroadcastMessage");
    }
}
