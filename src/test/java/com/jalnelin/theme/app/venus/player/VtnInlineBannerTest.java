package com.jalnelin.theme.app.venus.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;

import org.junit.Test;

/** The inline player page of a video the user may not play: its banner instead of the player. */
public class VtnInlineBannerTest extends VtnAppBase {

    @Test
    public void aVideoTheGuestCannotPlayShowsItsBannerInsteadOfThePlayer() throws Exception {
        // The page is opened as a guest, so video 103 may not be played.
        Activity page = launch("/watch/103");
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(page, "What moves in the forest after dark.")));
        assertEquals(View.VISIBLE, page.findViewById(R.id.vtn_banner_frame).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.vtn_player_frame).getVisibility());
        // No player view may exist at all; hiding it is not enough.
        assertNull(page.findViewById(R.id.video_player));
        ImageView banner = page.findViewById(R.id.vtn_banner_frame).findViewById(R.id.image);
        // The banner image loads after the text, so its drawable is waited for until it is set.
        assertNotNull(host.waitFor(5000, banner::getDrawable));
        assertTrue(VtnAppHost.visibleTexts(page).contains("Login to watch"));
    }
}
