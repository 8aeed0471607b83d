package com.jalnelin.theme.app.venus.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** The ad breaks of a video with a pre-, mid- and post-roll (catalogue video 104), and a tap on an ad. */
public class VtnVastAdBreaksTest extends VtnAppBase {

    /**
     * Counts how often a ping has been sent, duplicates included.
     */
    private static int count(VtnBackendStub backend, String ping) {
        return Collections.frequency(backend.playerPings(), ping);
    }

    @Test
    public void theMidRollPlaysHalfWayATapOpensItsClickThroughAndThePostRollPlaysAtTheEnd() throws Exception {
        Activity player = VtnPlaybackTest.openPlayer(host, backend, "104", "The Late Guest");
        // the mid-roll starts once half of the content has played
        assertNotNull(host.waitFor(60000, () -> count(backend, "ad_start key104") == 2 ? true : null));
        List<String> pings = backend.playerPings();
        // A midpoint ping without a complete ping shows the mid-roll came half way, not at the
        // end.
        assertTrue(pings.toString(), pings.contains("midpoint key104") && !pings.contains("complete key104"));

        VtnAppHost.tap(player.findViewById(R.id.vtn_ad_click_through));
        // The click-through is an ACTION_VIEW intent started from the application and aimed at the
        // video's page URL.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(backend.baseUrl() + "/video/104", browser.getDataString());
        assertNotNull(host.waitFor(5000, () -> backend.playerPings().contains("ad_click key104") ? true : null));

        VtnAppHost.tap(player.findViewById(R.id.vtn_btn_play)); // back from the browser, the user plays on
        // One complete per break: pre-roll, mid-roll and post-roll. Waits up to 90 s for the rest
        // of the content and the post-roll.
        assertNotNull(host.waitFor(90000, () -> count(backend, "ad_complete key104") == 3 ? true : null));
        pings = backend.playerPings();
        assertEquals(3, count(backend, "ad_impression key104"));
        assertTrue(pings.indexOf("complete key104") < pings.lastIndexOf("ad_start key104")); // the post-roll
    }
}
