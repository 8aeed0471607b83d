package com.jalnelin.theme.app.venus.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.VtnAppHost;
import com.jalnelin.theme.app.venus.activity.BaseListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** A category's grid page, opened as a category link routes it, pages its videos through data.next_url to the end. */
@RunWith(RobolectricTestRunner.class)
public class VtnGridPaginationTest {

    @Test
    public void categoryGridLoadsEveryPageOnceAndStopsAtTheLast() throws Exception {
        VtnBackendStub backend = VtnBackendStub.start(8089);
        try {
            VtnAppHost host = new VtnAppHost();
            host.start(VtnAppHost.launcher());
            Activity home = host.followNext(20000);
            Activity grid = host.openLink(home, backend.baseUrl() + "/category/1", "GRID_LIST_PAGE",
                    backend.baseUrl() + "/api/page/category/1");
            assertTrue(grid instanceof BaseListActivity);

            List<String> nature = Arrays.asList("Mountain Dawn", "River Run", "Forest Night");
            List<String> texts = host.waitFor(10000, () -> {
                List<String> shown = VtnAppHost.visibleTexts(grid);
                return shown.contains("Forest Night") ? shown : null;
            });
            assertNotNull(texts);
            assertTrue(texts.contains("Nature"));
            host.waitFor(1500, () -> null);
            texts = VtnAppHost.visibleTexts(grid);
            texts.retainAll(nature);
            assertEquals(nature, texts);
        } finally {
            backend.stop();
        }
    }
}
