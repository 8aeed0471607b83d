package com.jalnelin.theme.app.venus.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;
import com.jalnelin.theme.app.venus.activity.BaseVideoLivePageActivity;

import org.junit.Test;

/** A channel's live page: its live stream, and comments read from Firestore and posted to the backend. */
public class VtnLivePageTest extends VtnAppBase {

    /** Opens the comment box and waits for the comment the catalogue gives the channel. */
    static ListView comments(VtnAppHost host, Activity page) throws Exception {
        // The catalogue comment shows the box has loaded its comments.
        VtnAppHost.tap(host.waitFor(10000, () -> VtnAppHost.findText(page, "Comments")));
        assertNotNull(host.waitFor(5000, () -> VtnAppHost.findText(page, "Watching from the valley!")));
        return page.findViewById(R.id.listview);
    }

    @Test
    public void theHomeLiveStartPlaysTheChannelAndAPostedCommentAppears() throws Exception {
        signIn();
        Activity page = launch("/home-live/1");
        assertTrue(page instanceof BaseVideoLivePageActivity);
        StyledPlayerView view = page.findViewById(R.id.vtn_exoplayer);
        // Waits for the view to have a player and for that player to be playing.
        Player exo = host.waitFor(15000, () -> (view.getPlayer() != null && view.getPlayer().isPlaying()) ? view.getPlayer() : null);
        assertNotNull(exo);
        // The channel's stream must play as live.
        assertTrue(exo.isCurrentWindowLive());

        comments(host, page);
        assertNotNull(VtnAppHost.findText(page, "Asha Rao"));
        ((EditText) page.findViewById(R.id.message_input_text)).setText("What a sunrise");
        VtnAppHost.tap(page.findViewById(R.id.send_message));
        assertNotNull(host.waitFor(5000, () -> VtnAppHost.findText(page, "What a sunrise")));
        // Two entries: the catalogue's comment and the one just posted.
        assertEquals(2, ((ListView) page.findViewById(R.id.listview)).getCount());
        // The input is cleared once the comment is sent.
        assertEquals("", String.valueOf(((EditText) page.findViewById(R.id.message_input_text)).getText()));
    }
}
