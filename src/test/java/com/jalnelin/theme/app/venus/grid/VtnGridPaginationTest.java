package com.jalnelin.theme.app.venus.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;
import com.jalnelin.theme.app.venus.activity.BaseListActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** A category's grid page, opened as a category link routes it, pages its videos through data.next_url to the end. */
public class VtnGridPaginationTest extends VtnAppBase {

    @Test
    public void categoryGridLoadsEveryPageOnceAndStopsAtTheLast() throws Exception {
        Activity home = launch();
        Activity grid = host.openLink(home, backend.baseUrl() + "/category/1", "GRID_LIST_PAGE",
                backend.baseUrl() + "/api/page/category/1");
        assertTrue(grid instanceof BaseListActivity);

        List<String> nature = Arrays.asList("Mountain Dawn", "River Run", "Forest Night");
        List<String> texts = host.waitFor(10000, () -> {
            List<String> shown = VtnAppHost.visibleTexts(grid);
            // "Forest Night" is on the second page, so it shows that every page has arrived.
            return shown.contains("Forest Night") ? shown : null;
        });
        assertNotNull(texts);
        assertTrue(texts.contains("Nature"));
        // A fixed 1.5 s wait with nothing to find, so a repeated or extra page load shows up
        // before the check.
        host.waitFor(1500, () -> null);
        texts = VtnAppHost.visibleTexts(grid);
        texts.retainAll(nature);
        // Exactly the three titles once each, in order; a page loaded twice would repeat titles.
        assertEquals(nature, texts);
    }
}
