package com.jalnelin.theme.app.venus.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.exoplayer2.Player;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;
import com.jalnelin.theme.app.venus.activity.BaseVideoInlinePlayerPageV1Activity;

import org.junit.Test;

/** The inline player page: the video's details under a player that starts on its own. */
public class VtnInlinePlayerTest extends VtnAppBase {

    @Test
    public void aWatchLinkShowsTheDetailsAndPlaysInline() throws Exception {
        Activity page = launch("/watch/101");
        assertTrue(page instanceof BaseVideoInlinePlayerPageV1Activity);
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(page, "Mountain Dawn")));
        assertNotNull(VtnAppHost.findText(page, "Sunrise over a quiet mountain valley."));
        // The player starts with no tap; this waits until ExoPlayer reports playing.
        Player exo = VtnPlaybackTest.playing(host, page);
        assertEquals(30000, exo.getDuration());
        // The start ping reaches the backend some time after playback begins, so it has its own
        // wait.
        assertNotNull(host.waitFor(5000, () -> backend.playerPings().contains("start key101") ? true : null));
    }
}
