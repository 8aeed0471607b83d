package com.jalnelin.theme.app.venus.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.exoplayer2.Player;
import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.VtnAppHost;
import com.jalnelin.theme.app.venus.activity.BaseVideoInlinePlayerPageV1Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The inline player page: the video's details under a player that starts on its own. */
@RunWith(RobolectricTestRunner.class)
public class VtnInlinePlayerTest {

    @Test
    public void aWatchLinkShowsTheDetailsAndPlaysInline() throws Exception {
        VtnBackendStub backend = VtnBackendStub.start(8089);
        try {
            VtnAppHost host = new VtnAppHost();
            host.start(VtnAppHost.launcher().setAction(Intent.ACTION_VIEW).setData(Uri.parse(backend.baseUrl() + "/watch/101")));
            Activity page = host.followNext(20000);
            assertTrue(page instanceof BaseVideoInlinePlayerPageV1Activity);
            assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(page, "Mountain Dawn")));
            assertNotNull(VtnAppHost.findText(page, "Sunrise over a quiet mountain valley."));
            Player exo = VtnPlaybackTest.playing(host, page);
            assertEquals(30000, exo.getDuration());
            assertNotNull(host.waitFor(5000, () -> backend.playerPings().contains("start key101") ? true : null));
        } finally {
            backend.stop();
        }
    }
}
