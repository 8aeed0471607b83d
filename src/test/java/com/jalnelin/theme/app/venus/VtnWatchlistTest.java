package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

import java.util.Collections;

public class VtnWatchlistTest extends VtnAppBase {

    @Test
    public void aSignedInUserAddsAndRemovesAVideoFromTheDetailPage() throws Exception {
        signIn();
        Activity page = launch("/video/101");
        View add = host.waitFor(10000, () -> VtnAppHost.findText(page, "+ Watchlist"));
        assertNotNull(add);

        VtnAppHost.tap(add);
        // Watchlist ids are stored as Long, so 101L is the detail page's video.
        assertEquals(Collections.singleton(101L), host.waitFor(5000,
                () -> backend.watchlistOf("42").isEmpty() ? null : backend.watchlistOf("42")));
        // The label starts with a minus sign, not a hyphen.
        View delete = VtnAppHost.findText(page, "− Watchlist");
        assertNotNull(delete);

        VtnAppHost.tap(delete);
        assertTrue(host.waitFor(5000, () -> backend.watchlistOf("42").isEmpty() ? true : null));
        assertNotNull(VtnAppHost.findText(page, "+ Watchlist"));
    }
}
