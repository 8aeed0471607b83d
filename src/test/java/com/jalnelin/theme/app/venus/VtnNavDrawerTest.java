package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.activity.BaseCompositeListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VtnNavDrawerTest {

    @Test
    public void drawerDropDownShowsCollectionsAndALinkOpensTheCompositePage() throws Exception {
        VtnBackendStub backend = VtnBackendStub.start(8089);
        try {
            VtnAppHost host = new VtnAppHost();
            host.start(VtnAppHost.launcher());
            Activity home = host.followNext(20000);
            VtnAppHost.tap(host.waitFor(10000, () -> home.findViewById(R.id.vtn_nav_btn)));
            DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
            assertNotNull(host.waitFor(10000, () -> {
                VtnAppHost.drawFrame(home);
                return drawer.isDrawerOpen(Gravity.START) ? VtnAppHost.findText(drawer, "Collections") : null;
            }));
            VtnAppHost.tap(VtnAppHost.findText(drawer, "Best of Comedy"));
            Activity page = host.followNext(10000);
            assertTrue(page instanceof BaseCompositeListActivity);
            assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(page, "Second Helpings")));
        } finally {
            backend.stop();
        }
    }
}
