package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.jalnelin.theme.app.venus.activity.BaseListActivity;
import com.jalnelin.theme.app.venus.activity.BasePlanListingActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The layout 2 drawer, which the integer vtconfig_layout_default_navigation_bar chooses (2 in values-mcc001). */
@Config(qualifiers = "mcc001")
public class VtnNavDrawerL2Test extends VtnAppBase {

    @Test
    public void drawerL2ListsTheLinksAndALinkOpensItsPage() throws Exception {
        Activity home = launch();
        VtnAppHost.tap(openDrawer(host, home, "Comedy"));
        Activity page = host.followNext(10000);
        assertTrue(page instanceof BaseListActivity);
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(page, "The Wrong Key")));

        // Reopens the drawer, which the first tap closed; "Home" only shows it is open.
        openDrawer(host, home, "Home");
        View nav = home.findViewById(R.id.vtn_app_navbar_l2_fragment);
        ListView list = nav.findViewById(R.id.listview);
        list.setSelection(list.getCount() - 1); // scrolled to its end, as a swipe would
        VtnAppHost.tap(host.waitFor(5000, () -> VtnAppHost.findText(nav, "Get premium"))); // the callout
        Intent plans = host.nextStarted(10000);
        assertEquals(BasePlanListingActivity.class.getName(), plans.getComponent().getClassName());
    }

    /** Opens the drawer of the home page and gives its entry with the text. */
    private static View openDrawer(VtnAppHost host, Activity home, String text) throws Exception {
        VtnAppHost.tap(host.waitFor(10000, () -> home.findViewById(R.id.vtn_nav_btn)));
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Searches only the layout 2 fragment, so texts in the rest of the drawer do not match.
        View nav = home.findViewById(R.id.vtn_app_navbar_l2_fragment);
        return host.waitFor(10000, () -> {
            // A frame is drawn each round so the drawer's slide advances; isDrawerOpen turns true
            // only once it finishes.
            VtnAppHost.drawFrame(home);
            return drawer.isDrawerOpen(Gravity.START) ? VtnAppHost.findText(nav, text) : null;
        });
    }
}
