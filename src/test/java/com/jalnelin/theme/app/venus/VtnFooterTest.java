package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.activity.BaseHomeActivity;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VtnFooterTest {

    @Test
    public void footerLinkRoutesThroughTheRoutingApi() throws Exception {
        VtnBackendStub backend = VtnBackendStub.start(8089);
        try {
            VtnAppHost host = new VtnAppHost();
            host.start(VtnAppHost.launcher());
            Activity home = host.followNext(20000);
            VtnAppHost.tap(host.waitFor(10000, () -> VtnAppHost.findText(home.findViewById(R.id.vtn_container_footer), "Home")));
            Activity next = host.followNext(10000);
            assertTrue(next instanceof BaseHomeActivity);
            assertEquals(backend.baseUrl() + "/home", VtnRouter.getRouteSourceUrlFromActivityIntent(next));
        } finally {
            backend.stop();
        }
    }
}
