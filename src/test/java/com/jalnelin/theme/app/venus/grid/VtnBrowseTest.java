package com.jalnelin.theme.app.venus.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;
import com.jalnelin.theme.app.venus.activity.BaseBrowseActivity;
import com.jalnelin.theme.app.venus.activity.BaseListActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Footer Browse opens the browse page of category rows; a row's load-more card opens that category's grid. */
public class VtnBrowseTest extends VtnAppBase {

    @Test
    public void footerBrowseThenSeeAllOpensTheCategoryGrid() throws Exception {
        Activity home = launch();
        View browseLink = host.waitFor(10000, () -> VtnAppHost.findText(home, "Browse"));
        // Tapped through the label's parent, the view that takes the click.
        VtnAppHost.tap((View) browseLink.getParent());
        Activity browse = host.followNext(10000);
        assertTrue(browse instanceof BaseBrowseActivity);

        View seeAll = host.waitFor(10000, () -> VtnAppHost.findText(browse, "See all"));
        assertNotNull(seeAll);
        List<String> rows = VtnAppHost.visibleTexts(browse);
        // Two texts lie between "Nature" and "See all", so this load-more card is the Nature
        // row's; e.g. "Nature" at 4 puts "See all" at 7.
        assertEquals(rows.indexOf("Nature") + 3, rows.indexOf("See all"));
        VtnAppHost.tap((View) seeAll.getParent());
        Activity grid = host.followNext(10000);
        assertTrue(grid instanceof BaseListActivity);

        List<String> nature = Arrays.asList("Mountain Dawn", "River Run", "Forest Night");
        // Polls until all three Nature videos are shown in the category grid.
        List<String> texts = host.waitFor(10000, () -> {
            List<String> shown = VtnAppHost.visibleTexts(grid);
            return shown.containsAll(nature) ? shown : null;
        });
        assertNotNull(texts);
    }
}
