package com.jalnelin.theme.app.venus.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VtnOfflineHlsPlayerTest {

    @Test
    public void anHlsDownloadPlaysOnTheExoPlayerV1Engine() throws Exception {
        VtnBackendStub backend = VtnBackendStub.start(8089);
        try {
            new VtnUserProfile(RuntimeEnvironment.getApplication()).parseLoginResponse(42);
            VtnAppHost host = new VtnAppHost();
            Activity player = VtnOfflinePlayerTest.downloadAndPlay(host, backend, 101, "Mountain Dawn");
            assertEquals(View.VISIBLE, player.findViewById(R.id.video_player).getVisibility());
            assertNotNull(host.waitFor(20000, () -> player.findViewById(R.id.btn_pause).getVisibility() == View.VISIBLE
                    && player.findViewById(R.id.loader).getVisibility() != View.VISIBLE ? true : null));
        } finally {
            backend.stop();
        }
    }
}
