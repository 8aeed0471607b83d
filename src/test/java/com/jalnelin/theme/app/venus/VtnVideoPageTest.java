package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.activity.BaseVideoPageActivity;
import com.jalnelin.theme.app.venus.activity.BaseVideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VtnVideoPageTest {

    @Test
    public void cardOpensItsVideoPageWhosePlayAndShareButtonsWork() throws Exception {
        VtnBackendStub backend = VtnBackendStub.start(8089);
        try {
            VtnAppHost host = new VtnAppHost();
            host.start(VtnAppHost.launcher());
            Activity home = host.followNext(20000);
            VtnAppHost.tap(host.waitFor(10000, () -> VtnAppHost.findText(home, "River Run")));

            Activity page = host.followNext(10000);
            assertTrue(page instanceof BaseVideoPageActivity);
            host.waitFor(10000, () -> VtnAppHost.findText(page, "A river from its source to the sea."));

            VtnAppHost.tap(page.findViewById(R.id.btn_play));
            Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(BaseVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
            assertEquals("key102", player.getStringExtra("vtn_video_key"));
            assertEquals("Forest Night", player.getStringExtra("vtn_up_next_name"));

            VtnAppHost.tap(page.findViewById(R.id.btn_share));
            Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(backend.baseUrl() + "/video/102"));
        } finally {
            backend.stop();
        }
    }
}
