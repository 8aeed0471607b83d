package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

public class VtnWatchlistRowTest extends VtnAppBase {

    @Test
    public void aCardAddedToTheWatchlistShowsInTheWatchlistRowAndLeavesItWhenRemoved() throws Exception {
        signIn();
        Activity home = launch();
        View card = (View) host.waitFor(10000, () -> VtnAppHost.findText(home, "River Run")).getParent();

        VtnAppHost.tap(card.findViewById(R.id.btn_watchlist_add));
        assertNotNull(host.waitFor(10000, () -> {
            List<String> shown = VtnAppHost.visibleTexts(home);
            int row = shown.indexOf("My Watchlist");
            // River Run must appear between the watchlist heading and "Nature", that is, in the
            // watchlist row and not only in its own category.
            return (row >= 0 && shown.subList(row, shown.indexOf("Nature")).contains("River Run")) ? shown : null;
        }));
        // Watchlist ids are stored as Long.
        assertEquals(Collections.singleton(102L), backend.watchlistOf("42"));

        // findText returns the first match. That is the watchlist row's card, since its row comes
        // first.
        View rowCard = (View) VtnAppHost.findText(home, "River Run").getParent();
        VtnAppHost.tap(rowCard.findViewById(R.id.btn_watchlist_delete));
        // Once the watchlist is empty, its row disappears.
        assertTrue(host.waitFor(10000, () -> backend.watchlistOf("42").isEmpty()
                && !VtnAppHost.visibleTexts(home).contains("My Watchlist") ? true : null));
    }
}
