package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.jalnelin.theme.app.venus.activity.BaseCompositeListActivity;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;

import org.junit.Test;

public class VtnCompositePageTest extends VtnAppBase {

    @Test
    public void cardsAndAClickableTitleOfACollectionOpenTheirTargets() throws Exception {
        // The link sits on the launcher intent, so the first page followed is the collection.
        host.start(VtnAppHost.launcher().setData(Uri.parse(backend.baseUrl() + "/collection/2")));
        Activity page = host.followNext(20000);
        assertTrue(page instanceof BaseCompositeListActivity);
        // Waits until the page shows its widgets before any tap.
        host.waitFor(10000, () -> VtnAppHost.findText(page, "Spotlight"));
        assertEquals("MOVIE_PAGE BaseVideoPageActivity", open(host, page, "Second Helpings"));   // movie card, route in its url node
        assertEquals("SHOW_PAGE BaseListActivity", open(host, page, "Dinner at Eight"));    // show card, through the routing API
        assertEquals("VIDEO_PAGE BaseVideoPageActivity", open(host, page, "The Late Guest"));    // hybrid card
        assertEquals("GRID_LIST_PAGE BaseListActivity", open(host, page, "Watch now"));     // clickable widget title
    }

    /**
     * Taps the text on the page and gives the route intent and the class of the activity the app starts;
     * the target is not started, since detail and grid pages are other jobs.
     */
    private static String open(VtnAppHost host, Activity page, String text) throws Exception {
        VtnAppHost.tap(host.waitFor(10000, () -> VtnAppHost.findText(page, text)));
        Intent next = host.nextStarted(10000);
        return VtnRouter.getRouteDataFromActivityIntent(next).optString("intent") + " "
                + next.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }
}
