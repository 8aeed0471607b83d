package com.jalnelin.theme.app.venus.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.exoplayer2.Player;
import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.VtnAppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** A VAST pre-roll from the playlist's ad tag, played through ExoPlayer before the content. */
@RunWith(RobolectricTestRunner.class)
public class VtnVastAdTest {

    @Test
    public void preRollIsTrackedThenTheContentPlays() throws Exception {
        VtnBackendStub backend = VtnBackendStub.start(8089);
        try {
            VtnAppHost host = new VtnAppHost();
            Activity player = VtnPlaybackTest.openPlayer(host, backend, "104", "The Late Guest");
            Player exo = VtnPlaybackTest.playing(host, player);
            assertEquals(10000, exo.getDuration()); // the ad
            assertNotNull(host.waitFor(30000, () -> backend.playerPings().contains("start key104") ? true : null));
            List<String> pings = backend.playerPings();
            assertTrue(pings.toString(), pings.containsAll(Arrays.asList("ad_impression key104", "ad_start key104",
                    "ad_complete key104")));
            assertTrue(pings.indexOf("ad_complete key104") < pings.indexOf("start key104"));
            Player content = VtnPlaybackTest.playing(host, player);
            assertEquals(30000, content.getDuration());
        } finally {
            backend.stop();
        }
    }
}
