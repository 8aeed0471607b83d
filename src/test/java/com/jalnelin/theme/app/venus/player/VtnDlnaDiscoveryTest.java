package com.jalnelin.theme.app.venus.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.stub.dlna.VtnRendererStub;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which DLNA devices the cast prompt offers: renderers only, and only while they are on the network. */
@RunWith(RobolectricTestRunner.class)
public class VtnDlnaDiscoveryTest {

    @Test
    public void onlyRenderersAreOfferedAndOneThatSaysByeIsGone() throws Exception {
        VtnBackendStub backend = VtnBackendStub.start(8089);
        VtnRendererStub renderer = VtnRendererStub.start("Living Room TV", "Photo Server");
        try {
            VtnAppHost host = new VtnAppHost();
            Activity player = VtnDlnaCastTest.playerWithCastButton(host, backend);
            Dialog prompt = VtnDlnaCastTest.openPrompt(host, player, "Living Room TV");
            host.waitFor(1000, () -> null); // the media server's description has been read too
            assertNull(VtnAppHost.findText(prompt.getWindow().getDecorView(), "Photo Server"));

            renderer.byebye(0);
            assertNotNull(host.waitFor(5000, () -> VtnAppHost.findText(prompt.getWindow().getDecorView(), "Living Room TV") == null ? true : null));
            assertEquals(View.INVISIBLE, player.findViewById(R.id.vtn_btn_cast).getVisibility());
        } finally {
            renderer.stop();
            backend.stop();
        }
    }
}
