package com.jalnelin.theme.app.venus.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class VtnDownloadExpiryTest extends VtnAppBase {

    @Test
    public void aDownloadWhoseRightsHaveExpiredShowsExpiredAndDoesNotPlay() throws Exception {
        signIn();
        // 106 is the video whose rights have expired.
        Activity list = VtnDownloadTest.download(host, backend, 106);
        // Runs the services the download started. The wait below then looks for Expired in the
        // list.
        host.startServices();
        assertNotNull(host.waitFor(20000, () -> VtnAppHost.visibleTexts(list).contains("Expired") ? true : null));

        VtnAppHost.tap(VtnAppHost.findText(list, "Salt Makers"));
        assertEquals("Video expired", ShadowToast.getTextOfLatestToast());
        // The toast is all that happens. No player is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
