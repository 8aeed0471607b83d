package com.jalnelin.theme.app.venus.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The header's filter icon opens the grid's VideoFilter; a sort re-orders the grid, a filter with no match shows the no-data card. */
public class VtnGridFilterTest extends VtnAppBase {

    @Test
    public void sortByNameThenAFilterWithNoMatchShowsTheNoDataMessage() throws Exception {
        Activity home = launch();
        Activity grid = host.openLink(home, backend.baseUrl() + "/category/1", "GRID_LIST_PAGE",
                backend.baseUrl() + "/api/page/category/1");
        // "Forest Night" shows once the grid has loaded, so the filter acts on a full grid.
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(grid, "Forest Night")));

        View filterIcon = grid.findViewById(R.id.vtn_filter);
        assertEquals(View.VISIBLE, filterIcon.getVisibility());
        VtnAppHost.tap(filterIcon);
        // The radio button sits in the option's row, reached through the label's parent.
        View byName = host.waitFor(2000, () -> VtnAppHost.findText(grid, "Name"));
        ((View) byName.getParent()).findViewById(R.id.radio_button).performClick();

        List<String> sorted = Arrays.asList("Forest Night", "Mountain Dawn", "River Run");
        List<String> texts = host.waitFor(10000, () -> {
            List<String> shown = VtnAppHost.visibleTexts(grid);
            // retainAll keeps only the three titles in their shown order, so the check covers
            // order as well as presence.
            shown.retainAll(sorted);
            return shown.size() == 3 ? shown : null;
        });
        assertEquals(sorted, texts);

        VtnAppHost.tap(filterIcon);
        // No video in this category lasts 10 min or more, so ticking this box leaves the grid
        // empty.
        View longOnes = host.waitFor(2000, () -> VtnAppHost.findText(grid, "10 min or more"));
        ((View) longOnes.getParent()).findViewById(R.id.checkbox).performClick();
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(grid, "No video matches these filters.")));
        // No card from the sorted grid remains next to the no-data message.
        assertTrue(VtnAppHost.visibleTexts(grid).stream().noneMatch(sorted::contains));
    }
}
