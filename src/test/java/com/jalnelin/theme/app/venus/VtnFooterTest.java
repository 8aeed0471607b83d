package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalnelin.theme.app.venus.activity.BaseHomeActivity;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;

import org.junit.Test;

public class VtnFooterTest extends VtnAppBase {

    @Test
    public void footerLinkRoutesThroughTheRoutingApi() throws Exception {
        Activity home = launch();
        // Searches only the footer, so a "Home" text elsewhere on the page does not match.
        VtnAppHost.tap(host.waitFor(10000, () -> VtnAppHost.findText(home.findViewById(R.id.vtn_container_footer), "Home")));
        Activity next = host.followNext(10000);
        assertTrue(next instanceof BaseHomeActivity);
        // The source URL shows the link was routed through the routing API.
        assertEquals(backend.baseUrl() + "/home", VtnRouter.getRouteSourceUrlFromActivityIntent(next));
    }
}
