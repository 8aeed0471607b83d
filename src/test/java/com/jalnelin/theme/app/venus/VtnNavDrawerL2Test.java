package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.activity.BaseListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The layout 2 drawer, which the integer vtconfig_layout_default_navigation_bar chooses (2 in values-mcc001). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc001")
public class VtnNavDrawerL2Test {

    @Test
    public void drawerL2ListsTheLinksAndALinkOpensItsPage() throws Exception {
        VtnBackendStub backend = VtnBackendStub.start(8089);
        try {
            VtnAppHost host = new VtnAppHost();
            host.start(VtnAppHost.launcher());
            Activity home = host.followNext(20000);
            VtnAppHost.tap(host.waitFor(10000, () -> home.findViewById(R.id.vtn_nav_btn)));
            DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
            View nav = home.findViewById(R.id.vtn_app_navbar_l2_fragment);
            VtnAppHost.tap(host.waitFor(10000, () -> {
                VtnAppHost.drawFrame(home);
                return drawer.isDrawerOpen(Gravity.START) ? VtnAppHost.findText(nav, "Comedy") : null;
            }));
            Activity page = host.followNext(10000);
            assertTrue(page instanceof BaseListActivity);
            assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(page, "The Wrong Key")));
        } finally {
            backend.stop();
        }
    }
}
