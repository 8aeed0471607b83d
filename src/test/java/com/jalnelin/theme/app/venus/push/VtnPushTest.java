package com.jalnelin.theme.app.venus.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.jalnelin.base.mobile.model.fcm.lib.VtnBaseFirebaseInstanceIdService;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.activity.BaseVideoPageActivity;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/**
 * Push: Firebase's servers can't be had, so the test hands the app's FCM service its token and a message, as Firebase
 * would. The token subscribes the app's topics; the message shows a notification; tapping it opens the app at its
 * payload's URL through the splash, whose beacon carries the token.
 */
public class VtnPushTest extends VtnAppBase {

    @Test
    public void aTappedNotificationOpensTheAppAtItsUrlAndTheBeaconCarriesTheToken() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The Firebase init provider is set up by hand so FirebaseApp exists before the service
        // uses it.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        VtnBaseFirebaseInstanceIdService service = Robolectric.buildService(VtnBaseFirebaseInstanceIdService.class).create().get();
        // Gives the service a token, as Firebase would.
        service.onNewToken("fcm-token-1");
        // The token's topic subscriptions appear in the operation queue kept in these preferences.
        // Waits for the all-users topic, then checks the android-users one.
        String topics = host.waitFor(10000, () -> {
            String queue = app.getSharedPreferences("com.google.android.gms.appid", 0).getString("topic_operation_queue", "");
            return queue.contains("S!ott-all-users") ? queue : null;
        });
        assertTrue(topics, topics.contains("S!ott-android-users"));

        JSONObject push = new JSONObject().put("title", "New on Venus").put("message", "River Run is here")
                .put("payload", new JSONObject().put("url", backend.baseUrl() + "/video/102").put("autocancel", true)
                        .put("data", new JSONObject().put("url_type", 0)));
        service.onMessageReceived(new RemoteMessage.Builder("venus@fcm.example")
                .addData("vtn_push_notification_data", push.toString()).build());
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("New on Venus", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("River Run is here", shown.get(0).extras.getString(Notification.EXTRA_TEXT));

        shown.get(0).contentIntent.send();
        // The first activity is the splash; the second is the video page it routes to.
        host.followNext(5000);
        Activity page = host.followNext(20000);
        assertTrue(page instanceof BaseVideoPageActivity);
        // The page keeps the push URL as its route source.
        assertEquals(backend.baseUrl() + "/video/102", VtnRouter.getRouteSourceUrlFromActivityIntent(page));
        // Waits for the splash's beacon, which must carry the token given to the service.
        Map<String, String> beacon = host.waitFor(10000, () -> backend.lastBeacon().isEmpty() ? null : backend.lastBeacon());
        assertEquals("fcm-token-1", beacon.get("push_notification_token"));
    }
}
