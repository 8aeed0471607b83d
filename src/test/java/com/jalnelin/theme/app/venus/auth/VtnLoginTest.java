package com.jalnelin.theme.app.venus.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class VtnLoginTest extends VtnAppBase {

    @Test
    public void aGuestLogsInFromAPremiumVideoAndThePageReloadsForTheUser() throws Exception {
        // Opens the launcher with a link to a premium video, as following that link would.
        host.start(VtnAppHost.launcher().setAction(Intent.ACTION_VIEW).setData(Uri.parse(backend.baseUrl() + "/video/103")));
        Intent page = host.nextStarted(20000);
        // The started page is not run by itself, so it is built by class name from the captured
        // intent and set up.
        ActivityController<? extends Activity> video = Robolectric.buildActivity(
                Class.forName(page.getComponent().getClassName()).asSubclass(Activity.class), page).setup();
        VtnAuthPages.tap(host, video.get(), "Login to watch");
        Activity login = host.followNext(10000);

        VtnAuthPages.login(host, login, "asha@example.com", "secret123");
        assertTrue(host.waitFor(10000, () -> login.isFinishing() ? true : null));
        assertEquals(42, new VtnUserProfile(login).getUserId());

        // Coming back to the video page after the login starts the page again for the signed-in
        // user.
        video.pause().resume();
        Activity reloaded = host.followNext(10000);
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(reloaded, "What moves in the forest after dark.")));
        assertNull(VtnAppHost.findText(reloaded, "Login to watch")); // her subscription plays it
        VtnAppHost.tap(reloaded.findViewById(R.id.btn_play));
        // Play hands the video's key to the player in the vtn_video_key extra.
        assertEquals("key103", host.nextStarted(10000).getStringExtra("vtn_video_key"));
    }
}
