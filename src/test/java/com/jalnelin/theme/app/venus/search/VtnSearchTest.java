package com.jalnelin.theme.app.venus.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;
import com.jalnelin.theme.app.venus.activity.BaseSearchActivity;
import com.jalnelin.theme.app.venus.activity.BaseVideoPageActivity;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The footer's Search page: typing shows suggestions, submitting shows the results, a result opens its page. */
public class VtnSearchTest extends VtnAppBase {

    @Test
    public void typeSeeSuggestionsSubmitAndOpenAResult() throws Exception {
        Activity search = openSearch(host);
        type(search, "night");
        View suggestions = search.findViewById(R.id.frame_search_suggestion);
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(suggestions, "Night Trains")));
        assertNotNull(VtnAppHost.findText(suggestions, "Forest Night"));

        VtnAppHost.tap(search.findViewById(R.id.vtn_search_btn));
        // The suggestions must be hidden as soon as the search is submitted, before any results
        // arrive.
        assertEquals(View.GONE, suggestions.getVisibility());
        // Returning null keeps the wait going, so the texts are read only after the "Videos"
        // heading has rendered.
        List<String> texts = host.waitFor(10000, () -> {
            List<String> shown = VtnAppHost.visibleTexts(search);
            return shown.contains("Videos") ? shown : null;
        });
        assertTrue(texts.containsAll(Arrays.asList("Forest Night", "Night Trains")));
        assertFalse(texts.contains("River Run"));

        VtnAppHost.tap((View) VtnAppHost.findText(search, "Night Trains").getParent());
        Activity video = host.followNext(10000);
        assertTrue(video instanceof BaseVideoPageActivity);
        // The page must open on the route of the tapped result, /video/107, on the test backend.
        assertEquals(backend.baseUrl() + "/video/107", VtnRouter.getRouteSourceUrlFromActivityIntent(video));
    }

    /** From the app's start, the footer's Search link. */
    static Activity openSearch(VtnAppHost host) throws Exception {
        host.start(VtnAppHost.launcher());
        // App start gets a longer wait than the later screens.
        Activity home = host.followNext(20000);
        View link = host.waitFor(10000, () -> VtnAppHost.findText(home.findViewById(R.id.vtn_container_footer), "Search"));
        VtnAppHost.tap((View) link.getParent());
        Activity search = host.followNext(10000);
        assertTrue(search instanceof BaseSearchActivity);
        // The activity may be followed before its views exist, so this waits for the box.
        assertNotNull(host.waitFor(10000, () -> search.findViewById(R.id.vtn_search_box)));
        return search;
    }

    /** Types the letters key by key into the search box. */
    static void type(Activity search, String letters) {
        EditText box = search.findViewById(R.id.vtn_search_box);
        // Only letters and digits have a KEYCODE_ name. Without a shift meta state the keys give
        // lower-case letters, so "Night" would be typed as "night".
        for (char c : letters.toUpperCase().toCharArray()) {
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + c);
            // Each letter is sent as a down and then an up event, like a real key press.
            box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
    }
}
