package com.jalnelin.theme.app.venus.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.base.mobile.model.fcm.lib.VtnBaseFirebaseInstanceIdService;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.activity.BaseHomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Push rules: a plain notification message is shown under the app's name; a message whose URL is external (url_type 1)
 * is not routed by the splash, which opens the home page and hands the URL to the browser.
 */
public class VtnPushRulesTest extends VtnAppBase {

    @Test
    public void aPlainMessageShowsUnderTheAppNameAndAnExternalUrlGoesToTheBrowser() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The service is built by Robolectric, and its callbacks are called directly.
        VtnBaseFirebaseInstanceIdService service = Robolectric.buildService(VtnBaseFirebaseInstanceIdService.class).create().get();
        Bundle plain = new Bundle();
        plain.putString("gcm.n.e", "1"); // a notification message, as FCM marks one
        plain.putString("gcm.n.body", "Weekend offers inside");
        // This message carries no title, so the notification takes the app's name.
        service.onMessageReceived(new RemoteMessage(plain));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification first = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Weekend offers inside", first.extras.getString(Notification.EXTRA_TEXT));

        // url_type 1 marks the URL as external.
        JSONObject push = new JSONObject().put("title", "Our blog").put("message", "Read what's new")
                .put("payload", new JSONObject().put("url", "https://blog.example/venus")
                        .put("data", new JSONObject().put("url_type", 1)));
        service.onMessageReceived(new RemoteMessage.Builder("venus@fcm.example")
                .addData("vtn_push_notification_data", push.toString()).build());
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size()); // the app notifies at one level: the second replaces the first
        Notification external = shown.get(0);
        assertEquals("Our blog", external.extras.getString(Notification.EXTRA_TITLE));

        // Sending the content intent opens the splash, which is followed first.
        external.contentIntent.send();
        host.followNext(5000);
        List<Intent> started = new ArrayList<>();
        // The splash starts two activities, the home page and the browser view, in either order.
        // Collects them until both are seen.
        host.waitFor(20000, () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return (next != null && started.add(next) && started.size() == 2) ? started : null;
        });
        // The browser intent is told apart by ACTION_VIEW; the other one is the home page.
        Intent browser = Intent.ACTION_VIEW.equals(started.get(0).getAction()) ? started.get(0) : started.get(1);
        assertEquals("https://blog.example/venus", browser.getDataString());
        started.remove(browser);
        // The remaining intent, started by hand, must open the home page.
        assertTrue(host.start(started.get(0)) instanceof BaseHomeActivity);
    }
}
