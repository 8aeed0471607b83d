package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.jalnelin.theme.app.venus.activity.BaseCompositeListActivity;

import org.junit.Test;

public class VtnNavDrawerTest extends VtnAppBase {

    @Test
    public void drawerDropDownShowsCollectionsAndALinkOpensTheCompositePage() throws Exception {
        Activity home = launch();
        assertNotNull(openDrawer(host, home, "Collections"));
        VtnAppHost.tap(VtnAppHost.findText(home.findViewById(R.id.drawer_layout), "Best of Comedy"));
        Activity page = host.followNext(10000);
        assertTrue(page instanceof BaseCompositeListActivity);
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(page, "Second Helpings")));
    }

    /** Opens the drawer of the home page and gives its entry with the text (null if it does not show). */
    public static View openDrawer(VtnAppHost host, Activity home, String text) throws Exception {
        VtnAppHost.tap(host.waitFor(10000, () -> home.findViewById(R.id.vtn_nav_btn)));
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        return host.waitFor(10000, () -> {
            VtnAppHost.drawFrame(home);
            return drawer.isDrawerOpen(Gravity.START) ? VtnAppHost.findText(drawer, text) : null;
        });
    }
}
