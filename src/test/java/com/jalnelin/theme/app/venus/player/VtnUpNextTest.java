package com.jalnelin.theme.app.venus.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;
import com.jalnelin.theme.app.venus.activity.BaseVideoPageActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class VtnUpNextTest extends VtnAppBase {

    @Test
    public void itsSubtitlesShowThenAtTheEndTheUpNextVideoPageOpensAndPlays() throws Exception {
        Activity player = VtnPlaybackTest.openPlayer(host, backend, "101", "Mountain Dawn");
        VtnPlaybackTest.playing(host, player);
        // the first cue of the stand-in's SRT (0 s to 2 s) is the video's name
        TextView subtitle = player.findViewById(R.id.subtitle_text);
        assertNotNull(host.waitFor(5000, () -> "Mountain Dawn".equals(String.valueOf(subtitle.getText())) ? subtitle : null));
        assertTrue(subtitle.isShown());

        // Waits up to 60 s for the video to end and the up-next page to start.
        Activity next = host.followNext(60000);
        assertTrue(next instanceof BaseVideoPageActivity);
        // This extra marks the page as opened by the up-next, which is what makes it play at once.
        assertTrue(next.getIntent().getBooleanExtra("vtn_from_auto_play", false));
        assertTrue(player.isFinishing());
        // The next video's description shows once its page has loaded; the wait only paces the
        // test.
        host.waitFor(10000, () -> VtnAppHost.findText(next, "A river from its source to the sea."));
        // opened by the up-next, the page plays its video at once
        Activity nextPlayer = host.followNext(20000);
        assertEquals("key102", nextPlayer.getIntent().getStringExtra("vtn_video_key"));
        List<String> pings = backend.playerPings();
        // View pings are dropped. The rest must be exactly key101's progress pings, in order, so
        // key102 has sent none yet.
        pings.removeIf(ping -> ping.startsWith("views "));
        assertEquals(Arrays.asList("start key101", "firstquartile key101", "midpoint key101", "thirdquartile key101",
                "complete key101"), pings);
    }
}
