package com.jalnelin.theme.app.venus.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.VtnAppHost;
import com.jalnelin.theme.app.venus.activity.BaseListActivity;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;

import org.json.JSONObject;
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
            Intent intent = VtnRouter.getActivityIntentForRouteNavUrl(home, new VtnNodeUrl(new JSONObject()
                    .put("type", "NavURL").put("url", backend.baseUrl() + "/category/1")
                    .put("route", new JSONObject().put("intent", "GRID_LIST_PAGE")
                            .put("api_url", backend.baseUrl() + "/api/page/category/1"))), null);
            Activity grid = host.start(intent);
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
