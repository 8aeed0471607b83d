package com.jalnelin.theme.app.venus.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;

import org.junit.Test;

/** A picked suggestion is searched for; a query with no hits shows the no-results message instead of rows. */
public class VtnSearchNoHitsTest extends VtnAppBase {

    @Test
    public void pickedSuggestionThenNoHits() throws Exception {
        Activity search = VtnSearchTest.openSearch(host);
        VtnSearchTest.type(search, "sea");
        // Suggestions load after typing, so this waits up to 10 s for the "Salt Makers"
        // suggestion.
        View pick = host.waitFor(10000, () -> VtnAppHost.findText(search.findViewById(R.id.frame_search_suggestion), "Salt Makers"));
        VtnAppHost.tap(pick);
        EditText box = search.findViewById(R.id.vtn_search_box);
        assertEquals("Salt Makers", box.getText().toString());
        View results = search.findViewById(R.id.vtn_container_content);
        // This only passes once "River Run" is gone and "Salt Makers" shows, so a list still
        // holding earlier rows does not count.
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(results, "River Run") == null
                ? VtnAppHost.findText(results, "Salt Makers") : null));

        assertNull(VtnAppHost.findText(search, "No results found"));

        // The selection makes the typed keys replace "Salt Makers" instead of adding to it.
        box.selectAll();
        VtnSearchTest.type(search, "zebra");
        VtnAppHost.tap(search.findViewById(R.id.vtn_search_btn));
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(search, "No results found")));
        // No "Videos" heading means no result rows are shown next to the message.
        assertFalse(VtnAppHost.visibleTexts(search).contains("Videos"));
    }
}
