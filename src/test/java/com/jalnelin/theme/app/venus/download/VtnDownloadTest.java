package com.jalnelin.theme.app.venus.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;
import com.jalnelin.theme.app.venus.activity.BaseOfflineVideoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

public class VtnDownloadTest extends VtnAppBase {

    /** Opens a video page, taps Download and picks a resolution; returns the offline list the app opens. */
    static Activity download(VtnAppHost host, VtnBackendStub backend, long videoId) throws Exception {
        Activity page = host.launch(backend, "/video/" + videoId);
        VtnAppHost.tap(host.waitFor(10000, () -> VtnAppHost.findText(page, "Download")));
        Dialog resolutions = ShadowDialog.getLatestDialog();
        VtnAppHost.tap(host.waitFor(5000, () -> VtnAppHost.findText(resolutions.getWindow().getDecorView(), "360p")));
        return host.followNext(10000);
    }

    @Test
    public void aSignedInUserDownloadsAnHlsVideoFromTheDetailPage() throws Exception {
        signIn();
        Activity list = download(host, backend, 101);
        assertTrue(list instanceof BaseOfflineVideoActivity);

        // Starts the app's services so the queued download runs.
        host.startServices();
        // The lambda returns the history entry only once it reads "completed 100", so waitFor
        // keeps polling until the download ends.
        assertEquals("completed 100", host.waitFor(20000, () -> "completed 100".equals(backend.downloadHistoryOf("42").get("101"))
                ? backend.downloadHistoryOf("42").get("101") : null));
        // Files land under filesDir/downloads/<user id>/<video id>, here user 42 and video 101,
        // the same ids the backend history uses.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads/42/101");
        String[] files = dir.list();
        // File.list gives no fixed order, so the names are sorted before comparing.
        Arrays.sort(files);
        assertEquals(Arrays.asList("en.srt", "key101.key", "key101.m3u8", "key101_0.aac", "key101_1.aac", "key101_2.aac"),
                Arrays.asList(files));
        // Once the download ends, the list shows the title together with an expiry line.
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.visibleTexts(list).contains("Mountain Dawn")
                && VtnAppHost.visibleTexts(list).stream().anyMatch(t -> t.startsWith("Available until")) ? true : null));
    }
}
