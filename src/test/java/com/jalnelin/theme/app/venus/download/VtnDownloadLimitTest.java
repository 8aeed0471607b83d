package com.jalnelin.theme.app.venus.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.VtnAppHost;
import com.jalnelin.theme.app.venus.activity.BaseOfflineVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VtnDownloadLimitTest {

    @Test
    public void aDownloadBeyondTheLimitOffersToClearOldDownloads() throws Exception {
        VtnBackendStub backend = VtnBackendStub.start(8089);
        try {
            new VtnUserProfile(RuntimeEnvironment.getApplication()).parseLoginResponse(42);
            VtnAppHost host = new VtnAppHost();
            host.start(VtnAppHost.launcher().setAction(Intent.ACTION_VIEW).setData(Uri.parse(backend.baseUrl() + "/video/101")));
            Activity page = host.followNext(20000);
            VtnAppHost.tap(host.waitFor(10000, () -> VtnAppHost.findText(page, "Download")));
            Dialog resolutions = ShadowDialog.getLatestDialog();
            VtnAppHost.tap(host.waitFor(5000, () -> VtnAppHost.findText(resolutions.getWindow().getDecorView(), "720p")));
            assertNotNull(host.followNext(10000));

            // the catalogue allows one download: the next video's Download offers the offline list instead
            VtnAppHost.tap(VtnAppHost.findText(page, "River Run"));
            Activity next = host.followNext(10000);
            View download = host.waitFor(10000, () -> VtnAppHost.findText(next, "Download"));
            VtnAppHost.tap(download);
            Dialog limit = ShadowDialog.getLatestDialog();
            assertNotNull(VtnAppHost.findText(limit.getWindow().getDecorView(), "Allowed offline videos limit exceeded. Want to remove old downloads?"));
            VtnAppHost.tap(VtnAppHost.findText(limit.getWindow().getDecorView(), "YES"));
            Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(BaseOfflineVideoActivity.class.getName(), list.getComponent().getClassName());
        } finally {
            backend.stop();
        }
    }
}
