package com.jalnelin.theme.app.venus.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The grid's tabs are the categories; picking one loads its grid in place. */
public class VtnGridTabsTest extends VtnAppBase {

    @Test
    public void pickingTheComedyTabShowsOnlyComedyVideos() throws Exception {
        Activity home = launch();
        Activity grid = host.openLink(home, backend.baseUrl() + "/category/1", "GRID_LIST_PAGE",
                backend.baseUrl() + "/api/page/category/1");
        // the first tab's second page too, so that none of its pages is still on its way when the tab changes
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(grid, "Forest Night")));

        ((View) VtnAppHost.findText(grid, "Comedy").getParent()).performClick();
        // retainAll against both tabs' titles drops labels and leaves only video cards from either
        // tab.
        List<String> all = Arrays.asList("Mountain Dawn", "River Run", "Forest Night", "The Late Guest", "The Wrong Key");
        List<String> comedy = Arrays.asList("The Late Guest", "The Wrong Key");
        List<List<String>> last = new ArrayList<>(); // the tab's page replaces the cards as it arrives: wait for the list to settle
        host.waitFor(10000, () -> {
            List<String> shown = VtnAppHost.visibleTexts(grid);
            shown.retainAll(all);
            // The newest reading goes first, so last.get(0) is the final one seen.
            last.add(0, shown);
            return shown.equals(comedy) ? shown : null;
        });
        // The final reading decides, not waitFor's result, so a grid that never settles still
        // fails here with the cards it showed.
        assertEquals(comedy, last.get(0));
    }
}
