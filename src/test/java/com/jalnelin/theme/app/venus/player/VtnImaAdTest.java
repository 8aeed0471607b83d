package com.jalnelin.theme.app.venus.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.VtnAppHost;
import com.jalnelin.theme.app.venus.activity.BaseVideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A pre-roll whose VAST MediaFile is Google IMA's (catalogue movie 204): the player hands it to the IMA SDK, whose ad
 * server can't be reached here; the ad fails, its error URL gets the code and the content plays.
 */
@RunWith(RobolectricTestRunner.class)
public class VtnImaAdTest {

    @Test
    public void anImaPreRollThatCantLoadLeavesTheContentToPlay() throws Exception {
        VtnBackendStub backend = VtnBackendStub.start(8089);
        try {
            VtnAppHost host = new VtnAppHost();
            host.start(VtnAppHost.launcher().setAction(Intent.ACTION_VIEW).setData(Uri.parse(backend.baseUrl() + "/movie/204")));
            Activity page = host.followNext(20000);
            VtnAppHost.tap(host.waitFor(10000, () -> VtnAppHost.findText(page, "PLAY NOW")));
            Activity player = host.followNext(5000);
            assertTrue(player instanceof BaseVideoPlayerActivity);

            assertEquals(30000, VtnPlaybackTest.playing(host, player).getDuration()); // the content
            assertTrue(backend.playerPings().toString(), backend.playerPings().contains("ad_error_900 key204"));
            assertFalse(backend.playerPings().contains("ad_impression key204"));
        } finally {
            backend.stop();
        }
    }
}
