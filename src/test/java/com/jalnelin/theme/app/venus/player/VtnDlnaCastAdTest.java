/*
 * Checks that a video with a pre-roll, cast to a renderer, sends the ad's playlist as the
 * transport URI rather than the video's own stream.
 */
package com.jalnelin.theme.app.venus.player;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.jalnelin.stub.dlna.VtnRendererStub;
import com.jalnelin.theme.app.venus.VtnAppBase;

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
            VtnDlnaCastTest.playOn(host, prompt, renderer, "Living Room TV");
            // The ad playlist key104_ad takes the place of key104 between Stop and Play.
            assertEquals(Arrays.asList("Stop", "SetAVTransportURI " + backend.baseUrl() + "/player/hls/key104_ad.m3u8", "Play"),
                    renderer.actions());
        } finally {
            // Stopped in finally so the renderer shuts down even when an assertion above fails.
            renderer.stop();
        }
    }
}
