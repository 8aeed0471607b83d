package com.jalnelin.theme.app.venus.download;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class VtnOfflineListTest extends VtnAppBase {

    @Test
    public void aDownloadedVideoIsDeletedFromTheOfflineList() throws Exception {
        signIn();
        Activity list = VtnDownloadTest.download(host, backend, 101);
        host.startServices();
        // Waits for the expiry line, which marks a finished download, before deleting.
        assertNotNull(host.waitFor(20000, () -> VtnAppHost.visibleTexts(list).stream().anyMatch(t -> t.startsWith("Available until")) ? true : null));

        VtnAppHost.tap(VtnAppHost.findText(list, "Delete"));
        VtnAppHost.tap(VtnAppHost.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"));
        // Both the list and the backend history must reflect the delete.
        assertNotNull(host.waitFor(5000, () -> VtnAppHost.visibleTexts(list).contains("No downloads")
                && backend.downloadHistoryOf("42").isEmpty() ? true : null));
        assertFalse(VtnAppHost.visibleTexts(list).contains("Mountain Dawn"));
        // The services run again after the delete; the video's directory must then be gone.
        host.startServices();
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads/42/101");
        assertNotNull(host.waitFor(5000, () -> dir.exists() ? null : true));
    }
}
