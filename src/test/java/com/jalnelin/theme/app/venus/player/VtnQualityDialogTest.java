package com.jalnelin.theme.app.venus.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.jalnelin.theme.app.venus.VtnAppBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The quality dialog lists the variants of the stand-in's HLS master playlist. */
public class VtnQualityDialogTest extends VtnAppBase {

    @Test
    public void theQualityDialogListsTheStreamsVariantsTheChosenOneCapsTheBitrateAndAutoLiftsIt() throws Exception {
        Activity player = VtnPlaybackTest.openPlayer(host, backend, "101", "Mountain Dawn");
        Player exo = VtnPlaybackTest.playing(host, player);
        // Waits 1.5 s on a condition that never holds, so the first second plays and the control
        // bar can show before the settings open.
        host.waitFor(1500, () -> null);

        ListView qualities = VtnTrackDialogTest.settings(player, 0).getListView();
        List<Object> labels = new ArrayList<>();
        for (int i = 0; i < qualities.getAdapter().getCount(); i++) {
            labels.add(qualities.getAdapter().getItem(i));
        }
        assertEquals(Arrays.asList("Auto", "1080p", "720p", "360p"), labels);
        assertEquals(0, qualities.getCheckedItemPosition());
        // Position 2 is "720p". Choosing it should cap the selector's maximum video bitrate at
        // that variant's bandwidth.
        qualities.performItemClick(null, 2, 2);
        DefaultTrackSelector selector = (DefaultTrackSelector) ((ExoPlayer) exo).getTrackSelector();
        assertEquals(1440000, selector.getParameters().maxVideoBitrate); // 720p's bandwidth
        ListView again = VtnTrackDialogTest.settings(player, 0).getListView();
        // Reopened, the dialog checks the chosen variant, so the choice is kept between openings.
        assertEquals(2, again.getCheckedItemPosition());
        again.performItemClick(null, 0, 0);
        assertEquals(Integer.MAX_VALUE, selector.getParameters().maxVideoBitrate); // Auto lifts the cap again
        assertTrue(exo.isPlaying());
    }
}
