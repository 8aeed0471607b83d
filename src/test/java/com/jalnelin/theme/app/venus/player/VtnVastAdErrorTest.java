package com.jalnelin.theme.app.venus.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalnelin.theme.app.venus.VtnAppBase;

import org.junit.Test;

/** A pre-roll whose wrapper leads to broken XML: its error URL gets the VAST code and the content plays. */
public class VtnVastAdErrorTest extends VtnAppBase {

    @Test
    public void aPreRollThatFailsLeavesTheContentToPlay() throws Exception {
        Activity player = VtnPlaybackTest.openPlayer(host, backend, "106", "Salt Makers");
        // A 30 s duration is the content's, so the failed pre-roll was passed over.
        assertEquals(30000, VtnPlaybackTest.playing(host, player).getDuration());
        assertTrue(backend.playerPings().contains("ad_error_100 key106")); // the wrapper's error URL
        // An ad that never loaded sends no impression.
        assertFalse(backend.playerPings().contains("ad_impression key106"));
    }
}
