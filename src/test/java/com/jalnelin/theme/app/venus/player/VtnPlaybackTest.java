package com.jalnelin.theme.app.venus.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;
import com.jalnelin.theme.app.venus.activity.BaseVideoPlayerActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/**
 * Full-screen playback from the video page's Play button, through the real ExoPlayer, which loads the stand-in's
 * HLS playlist, segments and subtitles. No audio decoder runs here, so ExoPlayer leaves the audio track out and
 * plays on its own clock, which follows Robolectric's.
 */
public class VtnPlaybackTest extends VtnAppBase {

    /** Opens the video page by a link, taps Play and returns the player page. */
    static Activity openPlayer(VtnAppHost host, VtnBackendStub backend, String id, String title) throws Exception {
        Activity page = host.launch(backend, "/video/" + id);
        // The wait's result is unchecked, so a title that never shows only surfaces as a later
        // failure.
        host.waitFor(10000, () -> VtnAppHost.findText(page, title));
        VtnAppHost.tap(page.findViewById(R.id.btn_play));
        // Only 5 s, because the player opens right after the Play tap.
        Activity player = host.followNext(5000);
        assertTrue(player instanceof BaseVideoPlayerActivity);
        return player;
    }

    /** ExoPlayer once it is playing the clip. */
    public static Player playing(VtnAppHost host, Activity player) throws Exception {
        StyledPlayerView view = player.findViewById(R.id.vtn_exoplayer);
        // null keeps waitFor polling until the view has a player that is actually playing.
        return host.waitFor(15000, () -> (view.getPlayer() != null && view.getPlayer().isPlaying()) ? view.getPlayer() : null);
    }

    @Test
    public void playStartsAndTheControlsPausePlayAndSeek() throws Exception {
        Activity player = openPlayer(host, backend, "101", "Mountain Dawn");
        Player exo = playing(host, player);
        assertNotNull(exo);
        // The clip lasts 30000 ms.
        assertEquals(30000, exo.getDuration());
        assertEquals(Player.STATE_READY, exo.getPlaybackState());
        assertTrue(VtnAppHost.visibleTexts(player).contains("Mountain Dawn"));

        host.waitFor(1500, () -> null); // it plays a while
        View picture = player.findViewById(R.id.vtn_btn_cast); // a tap on the picture, away from the buttons
        VtnAppHost.tap(picture); // shows the controls, which hide while playing
        VtnAppHost.tap(player.findViewById(R.id.vtn_btn_pause));
        assertFalse(exo.getPlayWhenReady());
        View play = player.findViewById(R.id.vtn_btn_play);
        // Pausing brings up the play button.
        assertEquals(View.VISIBLE, play.getVisibility());
        VtnAppHost.tap(play);
        assertTrue(exo.getPlayWhenReady());

        // The controls hid again while playing, so the picture is tapped once more.
        VtnAppHost.tap(picture);
        assertEquals(View.VISIBLE, player.findViewById(R.id.vtn_play_controls_hld).getVisibility());
        // The position is read just before the tap, so the 9 s check is measured from here.
        long before = exo.getCurrentPosition();
        VtnAppHost.tap(player.findViewById(R.id.vtn_play_control_move_forward));
        host.waitFor(600, () -> null); // the player seeks half a second after the last request
        // Forward moves at least 9 s; from 1.5 s the player must reach 10.5 s or later.
        assertTrue(exo.getCurrentPosition() >= before + 9000);

        // the tracking pings and the view tracker's calls reach the stand-in
        assertNotNull(host.waitFor(5000, () -> backend.playerPings().contains("views views/v1/video 101") ? true : null));
        List<String> pings = backend.playerPings();
        assertTrue(pings.containsAll(Arrays.asList("start key101", "pause key101", "resume key101",
                "views api/video 101", "views api/api-activity ")));
    }
}
