package com.jalnelin.theme.app.venus.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.widget.TextView;

import com.jalnelin.stub.dlna.VtnRendererStub;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;

import java.util.Arrays;

import org.junit.Test;

/** Casting a video with a VAST pre-roll to a DLNA renderer: the cast player sends the ad's media file first. */
public class VtnDlnaCastAdTest extends VtnAppBase {

    @Test
    public void aPreRollPlaysItsMediaFileOnTheRendererBeforeTheVideo() throws Exception {
        VtnRendererStub renderer = VtnRendererStub.start("Living Room TV", null);
        try {
            Dialog prompt = VtnDlnaCastTest.openPrompt(host,
                    VtnDlnaCastTest.playerWithCastButton(host, backend, "104", "The Late Guest"), "Living Room TV");
            VtnAppHost.tap(VtnAppHost.findText(prompt.getWindow().getDecorView(), "Living Room TV"));
            TextView status = prompt.findViewById(R.id.vtn_cast_player_status);
            assertNotNull(host.waitFor(3000, () -> "Connected to Living Room TV".equals(status.getText().toString()) ? true : null));
            VtnAppHost.tap(prompt.findViewById(R.id.vtn_cast_prompt_play));
            assertNotNull(host.waitFor(10000, () -> "PLAYING".equals(renderer.transportState()) ? true : null));
            assertEquals(Arrays.asList("Stop", "SetAVTransportURI " + backend.baseUrl() + "/player/hls/key104_ad.m3u8", "Play"),
                    renderer.actions());
        } finally {
            renderer.stop();
        }
    }
}
