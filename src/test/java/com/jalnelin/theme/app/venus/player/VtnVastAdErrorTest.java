package com.jalnelin.theme.app.venus.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.VtnAppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A pre-roll whose wrapper leads to broken XML: its error URL gets the VAST code and the content plays. */
@RunWith(RobolectricTestRunner.class)
public class VtnVastAdErrorTest {

    @Test
    public void aPreRollThatFailsLeavesTheContentToPlay() throws Exception {
        VtnBackendStub backend = VtnBackendStub.start(8089);
        try {
            VtnAppHost host = new VtnAppHost();
            Activity player = VtnPlaybackTest.openPlayer(host, backend, "106", "Salt Makers");
            assertEquals(30000, VtnPlaybackTest.playing(host, player).getDuration());
            assertTrue(backend.playerPings().contains("ad_error_100 key106")); // the wrapper's error URL
            assertFalse(backend.playerPings().contains("ad_impression key106"));
        } finally {
            backend.stop();
        }
    }
}
