package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.activity.BaseHomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

public class VtnStartTest extends VtnAppBase {

    @Test
    public void launcherOpensTheHomePageWithARowPerCatalogueCategory() throws Exception {
        Activity splash = host.start(VtnAppHost.launcher());
        // The longer wait covers the splash's config fetch before home starts.
        Activity home = host.followNext(20000);
        assertTrue(home instanceof BaseHomeActivity);
        assertTrue(splash.isFinishing());
        // The launch sends a beacon naming the platform.
        assertEquals("Android", backend.lastBeacon().get("platform"));

        List<String> expected = catalogueRows();
        // Waiting for the last row to appear means every row before it has loaded.
        String last = expected.get(expected.size() - 1);
        List<String> texts = host.waitFor(10000, () -> {
            List<String> shown = VtnAppHost.visibleTexts(home);
            return shown.contains(last) ? shown : null;
        });
        // retainAll keeps the shown order and drops all other texts. The equality then checks that
        // each category's videos follow its name.
        texts.retainAll(expected);
        assertEquals(expected, texts);
        assertTrue(VtnAppHost.visibleTexts(home).containsAll(Arrays.asList("Home", "Search", "Browse", "Profile")));
        assertEquals(featuredCount(), ((ViewPager) home.findViewById(R.id.vtn_viewpager)).getAdapter().getCount());
    }

    /**
     * This counts the videos with "featured" true. A missing flag counts as false.
     */
    private static int featuredCount() throws Exception {
        JSONArray videos = catalogue().getJSONArray("videos");
        int count = 0;
        for (int i = 0; i < videos.length(); i++) {
            count += videos.getJSONObject(i).optBoolean("featured") ? 1 : 0;
        }
        return count;
    }

    private static JSONObject catalogue() throws Exception {
        try (InputStream in = VtnBackendStub.class.getResourceAsStream("/catalogue.json")) {
            // The "\\A" delimiter reads the whole stream as one token. An empty file makes next()
            // throw.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** Each category's name followed by the names of its videos, in catalogue order. */
    private static List<String> catalogueRows() throws Exception {
        JSONObject catalogue = catalogue();
        List<String> rows = new ArrayList<>();
        JSONArray categories = catalogue.getJSONArray("categories");
        JSONArray videos = catalogue.getJSONArray("videos");
        for (int i = 0; i < categories.length(); i++) {
            rows.add(categories.getJSONObject(i).getString("name"));
            for (int j = 0; j < videos.length(); j++) {
                if (videos.getJSONObject(j).getInt("category") == categories.getJSONObject(i).getInt("id")) {
                    rows.add(videos.getJSONObject(j).getString("name"));
                }
            }
        }
        return rows;
    }
}
