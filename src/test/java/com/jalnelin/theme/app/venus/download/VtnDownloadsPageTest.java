package com.jalnelin.theme.app.venus.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.VtnAppHost;
import com.jalnelin.theme.app.venus.activity.BaseOfflineVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VtnDownloadsPageTest {

    @Test
    public void aLinkToTheDownloadsPageOpensTheEmptyOfflineList() throws Exception {
        VtnBackendStub backend = VtnBackendStub.start(8089);
        try {
            VtnAppHost host = new VtnAppHost();
            host.start(VtnAppHost.launcher().setAction(Intent.ACTION_VIEW).setData(Uri.parse(backend.baseUrl() + "/downloads")));
            Activity list = host.followNext(20000);
            assertTrue(list instanceof BaseOfflineVideoActivity);
            assertEquals("[Downloads, No downloads]", VtnAppHost.visibleTexts(list).toString());
        } finally {
            backend.stop();
        }
    }
}
