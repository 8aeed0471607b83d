package com.jalnelin.theme.app.venus.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalnelin.theme.app.venus.activity.BaseOfflineVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs without the VtnAppBase host: only the application and its broadcast receiver are needed.
 */
@RunWith(RobolectricTestRunner.class)
public class VtnDownloadReceiverTest {

    @Test
    public void tappingTheDownloadNotificationOpensTheOfflineList() {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        // Broadcasts are delivered on the main looper; idling it runs the receiver before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BaseOfflineVideoActivity.class.getName(), started.getComponent().getClassName());
    }
}
