package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.jalnelin.theme.app.venus.activity.BaseAuthActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class VtnVideoRightsTest extends VtnAppBase {

    /** Opens a title's page and taps its play button; gives the video key of the player it starts (null if none). */
    private String play(String intent, String page, String description) throws Exception {
        Activity title = host.openPage(backend, intent, page);
        host.waitFor(10000, () -> VtnAppHost.findText(title, description));
        VtnAppHost.tap(title.findViewById(R.id.btn_play));
        // This waits 5 seconds. null means play started nothing.
        Intent player = host.nextStarted(5000);
        return player == null ? null : player.getStringExtra("vtn_video_key");
    }

    /**
     * A premium title plays only for a user with an active subscription, videos and movies alike: a guest gets the
     * login button instead of play, a user without one the subscribe button, and a subscriber plays it.
     */
    @Test
    public void premiumTitlesAskAGuestToLogInAUserToSubscribeAndPlayForASubscriber() throws Exception {
        Activity page = launch("/video/103");
        TextView login = host.waitFor(10000, () -> VtnAppHost.findText(page, "Login to watch"));
        assertNotNull(login);

        VtnAppHost.tap(page.findViewById(R.id.btn_play));
        // peek leaves any started intent in place rather than consuming it.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        VtnAppHost.tap(login);
        // Login to watch opens the login page.
        Intent auth = host.nextStarted(10000);
        assertEquals(BaseAuthActivity.class.getName(), auth.getComponent().getClassName());

        // Each signIn is followed by a freshly opened page, so each page loads with that user's
        // rights.
        signIn(43); // no subscription
        Activity movie = host.openPage(backend, "MOVIE_PAGE", "movie/202");
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(movie, "Subscribe to watch")));

        signIn(); // the catalogue's recurring subscription
        // The subscriber plays both the video and the movie, each with its own key.
        assertEquals("key103", play("VIDEO_PAGE", "video/103", "What moves in the forest after dark."));
        assertEquals("key202", play("MOVIE_PAGE", "movie/202", "Two chefs, one kitchen, no truce."));
    }
}
