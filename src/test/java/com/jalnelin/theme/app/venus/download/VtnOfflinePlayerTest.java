package com.jalnelin.theme.app.venus.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;
import com.jalnelin.theme.app.venus.activity.BaseOfflineVideoPlayerActivity;

import org.junit.Test;

public class VtnOfflinePlayerTest extends VtnAppBase {

    /** Downloads the video to the end and taps it in the offline list; returns the player the app opens. */
    static Activity downloadAndPlay(VtnAppHost host, VtnBackendStub backend, long videoId, String name) throws Exception {
        Activity list = VtnDownloadTest.download(host, backend, videoId);
        host.startServices();
        // History is keyed by the video id as a string, so 102 is looked up as "102".
        assertNotNull(host.waitFor(20000, () -> "completed 100".equals(backend.downloadHistoryOf("42").get(String.valueOf(videoId))) ? true : null));
        // The backend's completed state can come before the list updates, so the list's expiry
        // line is waited for separately before tapping.
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.visibleTexts(list).stream().anyMatch(t -> t.startsWith("Available until")) ? true : null));
        VtnAppHost.tap(VtnAppHost.findText(list, name));
        return host.followNext(5000);
    }

    @Test
    public void anMp4DownloadPlaysOfflineWithItsSubtitles() throws Exception {
        signIn();
        Activity player = downloadAndPlay(host, backend, 102, "River Run");
        assertTrue(player instanceof BaseOfflineVideoPlayerActivity);
        // The mp4 download plays in vtn_exoplayer, while the HLS test checks video_player.
        assertEquals(View.VISIBLE, player.findViewById(R.id.vtn_exoplayer).getVisibility());

        TextView subtitle = player.findViewById(R.id.subtitle_text);
        // The subtitle must be shown and hold the expected line; the wait covers the time until
        // playback reaches it.
        assertNotNull(host.waitFor(15000, () -> subtitle.isShown() && "A river from its source to the sea.".equals(
                subtitle.getText().toString()) ? true : null));
    }
}
