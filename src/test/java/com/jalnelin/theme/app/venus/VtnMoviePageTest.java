package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.jalnelin.theme.app.venus.activity.BaseVideoPlayerActivity;

import org.junit.Test;

public class VtnMoviePageTest extends VtnAppBase {

    @Test
    public void moviePageShowsItsDetailsWatchlistsAndPlayStartsThePlayer() throws Exception {
        signIn();
        Activity page = launch("/movie/201");
        // Waiting for the description ensures the page has loaded before any tap.
        host.waitFor(10000, () -> VtnAppHost.findText(page, "A summer with the shepherds of the Alps."));

        VtnAppHost.tap(VtnAppHost.findText(page, "+ Watchlist"));
        // Answers true or null, since waitFor stops only on a non-null answer.
        assertTrue(host.waitFor(5000, () -> backend.watchlistOf("42").contains(201L) ? true : null));

        // Waited for, not looked up, so the button may appear after the details.
        VtnAppHost.tap(host.waitFor(5000, () -> VtnAppHost.findText(page, "PLAY NOW")));
        Intent player = host.nextStarted(5000);
        assertEquals(BaseVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("key201", player.getStringExtra("vtn_video_key"));
    }
}
