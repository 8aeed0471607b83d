package com.jalnelin.theme.app.venus.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;
import com.jalnelin.theme.app.venus.activity.BaseVideoPlayerActivity;

import org.junit.Test;

/**
 * A pre-roll whose VAST MediaFile is Google IMA's (catalogue movie 204): the player hands it to the IMA SDK, whose ad
 * server can't be reached here; the ad fails, its error URL gets the code and the content plays.
 */
public class VtnImaAdTest extends VtnAppBase {

    @Test
    public void anImaPreRollThatCantLoadLeavesTheContentToPlay() throws Exception {
        Activity page = launch("/movie/204");
        // Play Now is tapped once the movie page shows it, and that tap opens the player.
        VtnAppHost.tap(host.waitFor(10000, () -> VtnAppHost.findText(page, "PLAY NOW")));
        Activity player = host.followNext(5000);
        assertTrue(player instanceof BaseVideoPlayerActivity);

        assertEquals(30000, VtnPlaybackTest.playing(host, player).getDuration()); // the content
        // The pings are the assertion message, so a failure lists every ping received.
        assertTrue(backend.playerPings().toString(), backend.playerPings().contains("ad_error_900 key204"));
        // No impression may be counted for an ad that never loaded.
        assertFalse(backend.playerPings().contains("ad_impression key204"));
    }
}
