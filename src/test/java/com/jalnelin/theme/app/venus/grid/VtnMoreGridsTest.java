package com.jalnelin.theme.app.venus.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridLayout;

import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;
import com.jalnelin.theme.app.venus.VtnNavDrawerTest;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;

import org.junit.Test;

public class VtnMoreGridsTest extends VtnAppBase {

    @Test
    public void theMovieShowAndTicketGridsOpenFromACollectionAndTheirCardsOpenTheirPages() throws Exception {
        signIn();
        Activity home = launch();
        VtnAppHost.tap(VtnNavDrawerTest.openDrawer(host, home, "Best of Comedy"));
        Activity collection = host.followNext(10000);

        View movie = host.waitFor(10000, () -> VtnAppHost.findText(collection, "Second Helpings"));
        // Climbs from the title to the card that is a direct child of the row's GridLayout.
        while (!(movie.getParent() instanceof GridLayout)) {
            movie = (View) movie.getParent();
        }
        GridLayout row = (GridLayout) movie.getParent();
        VtnAppHost.tap(row.getChildAt(2)); // the load-more card after the category's two movies
        Activity movies = host.followNext(10000);
        // The route intent, not the activity class, tells a movie page from a show page.
        assertEquals("MOVIE_PAGE", open(host, movies, "Room for Dessert"));

        VtnAppHost.tap(VtnAppHost.findText(collection, "Shows"));
        assertEquals("SHOW_PAGE", open(host, host.followNext(10000), "Dinner at Eight"));

        VtnAppHost.tap(VtnNavDrawerTest.openDrawer(host, home, "My tickets"));
        Activity tickets = host.followNext(10000);
        // The booking line shows the tickets list has loaded before a ticket is tapped.
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(tickets, "Booking id : VT-1001")));
        assertEquals("MOVIE_PAGE", open(host, tickets, "Second Helpings"));
    }

    /** Taps the text on the page and gives the route intent of the page the app starts. */
    private static String open(VtnAppHost host, Activity page, String text) throws Exception {
        VtnAppHost.tap(host.waitFor(10000, () -> VtnAppHost.findText(page, text)));
        Intent next = host.nextStarted(10000);
        // Gives the "intent" field of the route data, e.g. "MOVIE_PAGE".
        return VtnRouter.getRouteDataFromActivityIntent(next).optString("intent");
    }
}
