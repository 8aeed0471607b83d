package com.jalnelin.theme.app.venus.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.jalnelin.stub.dlna.VtnRendererStub;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;

import org.junit.Test;

/** Which DLNA devices the cast prompt offers: renderers only, and only while they are on the network. */
public class VtnDlnaDiscoveryTest extends VtnAppBase {

    @Test
    public void onlyRenderersAreOfferedAndOneThatSaysByeIsGone() throws Exception {
        // A renderer and a media server start together, and only the renderer may be offered.
        VtnRendererStub renderer = VtnRendererStub.start("Living Room TV", "Photo Server");
        try {
            Activity player = VtnDlnaCastTest.playerWithCastButton(host, backend);
            Dialog prompt = VtnDlnaCastTest.openPrompt(host, player, "Living Room TV");
            // This is a fixed wait, because an entry that must stay absent can't be polled for.
            host.waitFor(1000, () -> null); // the media server's description has been read too
            assertNull(VtnAppHost.findText(prompt.getWindow().getDecorView(), "Photo Server"));

            // Once the renderer says bye, its entry must leave the prompt and the cast button must
            // hide, since no renderer is left.
            renderer.byebye(0);
            assertNotNull(host.waitFor(5000, () -> VtnAppHost.findText(prompt.getWindow().getDecorView(), "Living Room TV") == null ? true : null));
            // INVISIBLE, not GONE, is the cast button's hidden state.
            assertEquals(View.INVISIBLE, player.findViewById(R.id.vtn_btn_cast).getVisibility());
        } finally {
            renderer.stop();
        }
    }
}
