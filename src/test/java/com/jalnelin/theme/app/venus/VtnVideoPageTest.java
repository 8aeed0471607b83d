package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalnelin.theme.app.venus.activity.BaseVideoPageActivity;
import com.jalnelin.theme.app.venus.activity.BaseVideoPlayerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class VtnVideoPageTest extends VtnAppBase {

    @Test
    public void cardOpensItsVideoPageWhosePlayAndShareButtonsWork() throws Exception {
        // Without signIn, this video plays for a guest.
        Activity home = launch();
        VtnAppHost.tap(host.waitFor(10000, () -> VtnAppHost.findText(home, "River Run")));

        Activity page = host.followNext(10000);
        assertTrue(page instanceof BaseVideoPageActivity);
        host.waitFor(10000, () -> VtnAppHost.findText(page, "A river from its source to the sea."));

        VtnAppHost.tap(page.findViewById(R.id.btn_play));
        // getNextStartedActivity consumes the intent, so the share intent read below is the next
        // one started.
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BaseVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("key102", player.getStringExtra("vtn_video_key"));
        assertEquals("Forest Night", player.getStringExtra("vtn_up_next_name"));

        VtnAppHost.tap(page.findViewById(R.id.btn_share));
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text carries the video page's link on the backend.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(backend.baseUrl() + "/video/102"));
    }
}
