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

import com.jalnelin.theme.app.venus.activity.BaseAuthActivity;
import com.jalnelin.theme.app.venus.activity.BaseCompositeListActivity;
import com.jalnelin.theme.app.venus.model.navbar.l1.object.VtnNavDivider;
import com.jalnelin.theme.app.venus.model.navbar.l1.object.VtnNavUser;

import org.junit.Test;

import java.util.Collections;

public class VtnNavDrawerTest extends VtnAppBase {

    /**
     * The drawer greets the signed-in user by name. Scrolled, every link row shows its text, the one that reuses the
     * user's row among them, and a tap on it opens its page; the drop-down's collections open their composite page.
     */
    @Test
    public void drawerGreetsTheUserAndItsLinksShowAndOpenTheirPagesAfterScrolling() throws Exception {
        signIn();
        Activity home = launch();
        View view = openDrawer(host, home, "Asha Rao");
        assertNotNull(view);
        // Climbs from the entry to the list holding it; stops with NullPointerException if no
        // ListView encloses it.
        while (!(view instanceof ListView)) {
            view = (View) view.getParent();
        }
        ListView list = (ListView) view;
        // While the list is unscrolled, its first child is the user row.
        View userRow = list.getChildAt(0);
        list.scrollListBy(userRow.getHeight() * 2); // the finger drags the list up: the user row's view comes back below
        // Half a second of looper rounds lets the list lay out again after the scroll.
        host.waitFor(500, () -> null);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child i shows the item at the first visible position plus i.
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            // User and divider rows may show no text, but every other row must.
            assertTrue(item + " is blank", item instanceof VtnNavUser || item instanceof VtnNavDivider
                    || !VtnAppHost.visibleTexts(list.getChildAt(i)).isEmpty());
        }
        // The user row's old view, reused lower down, must show only the Login link.
        assertEquals(Collections.singletonList("Login"), VtnAppHost.visibleTexts(userRow));
        VtnAppHost.tap(VtnAppHost.findText(userRow, "Login"));
        Intent login = host.nextStarted(10000);
        assertEquals(BaseAuthActivity.class.getName(), login.getComponent().getClassName());

        VtnAppHost.tap(openDrawer(host, home, "Best of Comedy")); // the drawer closed on the tap
        Activity page = host.followNext(10000);
        assertTrue(page instanceof BaseCompositeListActivity);
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(page, "Second Helpings")));
    }

    /** Opens the drawer of the home page and gives its entry with the text (null if it does not show). */
    public static View openDrawer(VtnAppHost host, Activity home, String text) throws Exception {
        VtnAppHost.tap(host.waitFor(10000, () -> home.findViewById(R.id.vtn_nav_btn)));
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        return host.waitFor(10000, () -> {
            // A frame is drawn each round so the drawer's slide advances until isDrawerOpen turns
            // true.
            VtnAppHost.drawFrame(home);
            return drawer.isDrawerOpen(Gravity.START) ? VtnAppHost.findText(drawer, text) : null;
        });
    }
}
