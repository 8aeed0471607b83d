package com.jalnelin.theme.app.venus.analytics;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Analytics: the splash starts Segment, which queues the app's lifecycle and screen events for upload (Segment's
 * servers can't be had, so they stay in its disk queue); a search logs Facebook's search app event.
 */
public class VtnAnalyticsTest extends VtnAppBase {

    @Test
    public void segmentQueuesTheAppsEventsAndASearchLogsAFacebookEvent() throws Exception {
        Activity home = launch();
        Context app = RuntimeEnvironment.getApplication();
        // Polls the disk queue until the opened event is written, returning the whole queue so the
        // screen event can be checked too.
        String queued = host.waitFor(15000, () -> {
            StringBuilder all = new StringBuilder();
            File[] files = app.getDir("segment-disk-queue", Context.MODE_PRIVATE).listFiles();
            // listFiles returns null if the directory can't be listed, so null is read as no
            // files.
            for (File file : (files == null) ? new File[0] : files) {
                // ISO-8859-1 maps every byte to one character, so the event names can be found in
                // any file without a decoding error.
                all.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
            }
            return all.toString().contains("Application Opened") ? all.toString() : null;
        });
        assertNotNull(queued);
        assertTrue(queued.contains("\"type\":\"screen\""));

        // Debug mode plus APP_EVENTS logging makes the SDK write its app events to the
        // FacebookSDK.AppEvents tag, which the last wait reads.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        View link = host.waitFor(10000, () -> VtnAppHost.findText(home.findViewById(R.id.vtn_container_footer), "Search"));
        // The tap goes to the label's parent rather than to the label itself.
        VtnAppHost.tap((View) link.getParent());
        Activity search = host.followNext(10000);
        EditText box = host.waitFor(10000, () -> (EditText) search.findViewById(R.id.vtn_search_box));
        box.setText("night");
        VtnAppHost.tap(search.findViewById(R.id.vtn_search_btn));
        assertNotNull(host.waitFor(10000, () -> ShadowLog.getLogsForTag("FacebookSDK.AppEvents").stream()
                .filter(log -> log.msg.contains("fb_mobile_search") && log.msg.contains("night")).findFirst().orElse(null)));
    }
}
