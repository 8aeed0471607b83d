package com.jalnelin.theme.app.venus.player;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;

import org.junit.Test;

/**
 * Ad breaks of a video with an ad-marker poll and an ad-break socket (catalogue video 106): the player connects to
 * the socket.io stand-in, which notifies it of the break, and the marker it polls brings the break's ad in, then the content.
 */
public class VtnLiveAdBreakTest extends VtnAppBase {

    @Test
    public void anAdBreakIsNotifiedOnTheSocketAndItsMarkerPlaysTheAdThenTheContent() throws Exception {
        Activity player = VtnPlaybackTest.openPlayer(host, backend, "106", "Salt Makers");
        VtnPlaybackTest.playing(host, player);
        // The break is sent only once the socket is connected, so the player is there to receive
        // the notice.
        assertNotNull(host.waitFor(10000, () -> backend.playerPings().contains("socket_connect key106") ? true : null));

        // true opens the break, and the same call with false closes it.
        backend.adBreak("key106", true);
        assertNotNull(host.waitFor(10000, () -> backend.playerPings().contains("socket_ad_break_start key106") ? true : null));
        // the next poll of the marker (every 10 s) starts the break's ad
        assertNotNull(host.waitFor(30000, () -> backend.playerPings().contains("ad_start key106") ? true : null));
        // This closes the break on the socket, but the player keeps the ad until its next marker
        // poll.
        backend.adBreak("key106", false);
        assertNotNull(host.waitFor(10000, () -> backend.playerPings().contains("socket_ad_break_end key106") ? true : null));
        // the next poll ends the break (its ads fill it until then) and the content plays on
        StyledPlayerView view = player.findViewById(R.id.vtn_exoplayer);
        // A 30 s duration marks the content clip playing again.
        assertNotNull(host.waitFor(30000, () -> view.getPlayer().getDuration() == 30000 && view.getPlayer().isPlaying() ? true : null));
    }
}
