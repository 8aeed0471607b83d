package com.jalnelin.theme.app.venus.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;

import org.junit.Test;

public class VtnOfflineHlsPlayerTest extends VtnAppBase {

    @Test
    public void anHlsDownloadPlaysOnTheExoPlayerV1Engine() throws Exception {
        signIn();
        Activity player = VtnOfflinePlayerTest.downloadAndPlay(host, backend, 101, "Mountain Dawn");
        assertEquals(View.VISIBLE, player.findViewById(R.id.video_player).getVisibility());
        // Playback counts as started once the pause button shows and the loader has gone.
        assertNotNull(host.waitFor(20000, () -> player.findViewById(R.id.btn_pause).getVisibility() == View.VISIBLE
                && player.findViewById(R.id.loader).getVisibility() != View.VISIBLE ? true : null));
        // A width above 1 shows the pause icon was laid out, not just made visible.
        assertTrue(player.findViewById(R.id.btn_icon_pause).getWidth() > 1);
    }
}
