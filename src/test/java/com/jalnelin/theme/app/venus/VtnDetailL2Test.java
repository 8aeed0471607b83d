package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.jalnelin.theme.app.venus.activity.BaseVideoInlinePlayerPageV1Activity;
import com.jalnelin.theme.app.venus.activity.BaseVideoPlayerActivity;
import com.jalnelin.theme.app.venus.player.VtnPlaybackTest;

import org.junit.Test;

import java.util.Collections;

public class VtnDetailL2Test extends VtnAppBase {

    @Test
    public void collectionCardsOpenL2PagesWhoseDetailsShowAndWhoseButtonsWork() throws Exception {
        // Adding to the watchlist needs a signed-in user, and 42 is the user whose list is checked
        // below.
        signIn();
        host.start(VtnAppHost.launcher().setData(Uri.parse(backend.baseUrl() + "/collection/2")));
        Activity collection = host.followNext(20000);

        Activity movie = open(host, collection, "Room for Dessert");
        // Waits for the description so the details have loaded before the title is looked up.
        host.waitFor(10000, () -> VtnAppHost.findText(movie, "A wedding cake and everything that goes wrong with it."));
        assertNotNull(VtnAppHost.findText(movie, "Room for Dessert (2022)"));
        VtnAppHost.tap(VtnAppHost.findText(movie, "Trailer"));
        // The player is not started; only the intent's extras are checked.
        Intent player = host.nextStarted(5000);
        assertEquals(BaseVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("key203t", player.getStringExtra("vtn_video_key"));
        assertEquals("Second Helpings", player.getStringExtra("vtn_up_next_name")); // the movie's up-next

        Activity video = open(host, collection, "The Wrong Key"); // a layout-2 video: its details under the inline player
        assertTrue(video instanceof BaseVideoInlinePlayerPageV1Activity);
        host.waitFor(10000, () -> VtnAppHost.findText(video, "Locked out, again."));
        VtnAppHost.tap(VtnAppHost.findText(video, "+ Watchlist"));
        // Polls until the backend records the add; an empty list answers null, so the waiting goes
        // on.
        assertEquals(Collections.singleton(105L), host.waitFor(5000,
                () -> backend.watchlistOf("42").isEmpty() ? null : backend.watchlistOf("42")));
        assertNotNull(VtnPlaybackTest.playing(host, video));
    }

    private static Activity open(VtnAppHost host, Activity page, String text) throws Exception {
        VtnAppHost.tap(host.waitFor(10000, () -> VtnAppHost.findText(page, text)));
        return host.followNext(10000);
    }
}
