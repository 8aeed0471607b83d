package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.activity.BaseVideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VtnMoviePageTest {

    @Test
    public void moviePageShowsItsDetailsWatchlistsAndPlayStartsThePlayer() throws Exception {
        VtnBackendStub backend = VtnBackendStub.start(8089);
        try {
            new VtnUserProfile(RuntimeEnvironment.getApplication()).parseLoginResponse(42);
            VtnAppHost host = new VtnAppHost();
            host.start(VtnAppHost.launcher().setAction(Intent.ACTION_VIEW).setData(Uri.parse(backend.baseUrl() + "/movie/201")));
            Activity page = host.followNext(20000);
            host.waitFor(10000, () -> VtnAppHost.findText(page, "A summer with the shepherds of the Alps."));

            VtnAppHost.tap(VtnAppHost.findText(page, "+ Watchlist"));
            assertTrue(host.waitFor(5000, () -> backend.watchlistOf("42").contains(201L) ? true : null));

            VtnAppHost.tap(host.waitFor(5000, () -> VtnAppHost.findText(page, "PLAY NOW")));
            Intent player = host.waitFor(5000, () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertEquals(BaseVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
            assertEquals("key201", player.getStringExtra("vtn_video_key"));
        } finally {
            backend.stop();
        }
    }
}
