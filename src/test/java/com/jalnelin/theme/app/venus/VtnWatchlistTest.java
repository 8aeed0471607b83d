package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.stub.backend.VtnBackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VtnWatchlistTest {

    @Test
    public void aSignedInUserAddsAndRemovesAVideoFromTheDetailPage() throws Exception {
        VtnBackendStub backend = VtnBackendStub.start(8089);
        try {
            new VtnUserProfile(RuntimeEnvironment.getApplication()).parseLoginResponse(42);
            VtnAppHost host = new VtnAppHost();
            host.start(VtnAppHost.launcher().setAction(Intent.ACTION_VIEW).setData(Uri.parse(backend.baseUrl() + "/video/101")));
            Activity page = host.followNext(20000);
            View add = host.waitFor(10000, () -> VtnAppHost.findText(page, "+ Watchlist"));
            assertNotNull(add);

            VtnAppHost.tap(add);
            assertEquals(Collections.singleton(101L), host.waitFor(5000,
                    () -> backend.watchlistOf("42").isEmpty() ? null : backend.watchlistOf("42")));
            View delete = VtnAppHost.findText(page, "− Watchlist");
            assertNotNull(delete);

            VtnAppHost.tap(delete);
            assertTrue(host.waitFor(5000, () -> backend.watchlistOf("42").isEmpty() ? true : null));
            assertNotNull(VtnAppHost.findText(page, "+ Watchlist"));
        } finally {
            backend.stop();
        }
    }
}
