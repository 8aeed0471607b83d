package com.jalnelin.theme.app.venus.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.stub.dlna.VtnRendererStub;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * Casting to a DLNA renderer from the player: the cast service's control point finds the renderer stand-in by an
 * SSDP search, reads its description, and the cast prompt sends the video to it over SOAP; the cast player's
 * progress pings follow the renderer's position.
 */
public class VtnDlnaCastTest extends VtnAppBase {

    /** Opens the player of video 101 and waits for the cast button the found renderer brings. */
    static Activity playerWithCastButton(VtnAppHost host, VtnBackendStub backend) throws Exception {
        return playerWithCastButton(host, backend, "101", "Mountain Dawn");
    }

    /** Opens the player of the given video and waits for the cast button the found renderer brings. */
    static Activity playerWithCastButton(VtnAppHost host, VtnBackendStub backend, String id, String title) throws Exception {
        Activity player = VtnPlaybackTest.openPlayer(host, backend, id, title);
        assertNotNull(VtnPlaybackTest.playing(host, player));
        host.startServices();
        View cast = player.findViewById(R.id.vtn_btn_cast);
        assertNotNull(host.waitFor(15000, () -> cast.getVisibility() == View.VISIBLE ? true : null));
        return player;
    }

    /** Taps the player's cast button and returns the cast prompt once it lists the given device. */
    static Dialog openPrompt(VtnAppHost host, Activity player, String device) throws Exception {
        View cast = player.findViewById(R.id.vtn_btn_cast);
        VtnAppHost.tap(cast); // a tap on the picture shows the controls, which hide while playing
        assertTrue(cast.isShown());
        VtnAppHost.tap(cast);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(host.waitFor(5000, () -> VtnAppHost.findText(prompt.getWindow().getDecorView(), device)));
        return prompt;
    }

    /** Picks the device in the cast prompt, presses play once it is connected, and waits until the renderer plays. */
    static void playOn(VtnAppHost host, Dialog prompt, VtnRendererStub renderer, String device) throws Exception {
        VtnAppHost.tap(VtnAppHost.findText(prompt.getWindow().getDecorView(), device));
        TextView status = prompt.findViewById(R.id.vtn_cast_player_status);
        assertNotNull(host.waitFor(3000, () -> ("Connected to " + device).equals(status.getText().toString()) ? true : null));
        VtnAppHost.tap(prompt.findViewById(R.id.vtn_cast_prompt_play));
        assertNotNull(host.waitFor(10000, () -> "PLAYING".equals(renderer.transportState()) ? true : null));
    }

    @Test
    public void theVideoPlaysOnTheRendererChosenInTheCastPrompt() throws Exception {
        VtnRendererStub renderer = VtnRendererStub.start("Living Room TV", null);
        try {
            Activity player = playerWithCastButton(host, backend);
            playOn(host, openPrompt(host, player, "Living Room TV"), renderer, "Living Room TV");
            String stream = backend.baseUrl() + "/player/hls/key101.m3u8";
            assertEquals(Arrays.asList("Stop", "SetAVTransportURI " + stream, "Play"), renderer.actions());
            // the cast player polls the renderer's position and pings the video's start and first quartile (7.5 s of 30)
            assertNotNull(host.waitFor(15000, () -> backend.playerPings().contains("firstquartile key101") ? true : null));
            assertTrue(backend.playerPings().contains("start key101"));
        } finally {
            renderer.stop();
        }
    }
}
