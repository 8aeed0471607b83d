package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.drawerlayout.widget.DrawerLayout;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.lib.preferences.VtnPreferences;
import com.jalnelin.theme.app.venus.activity.BaseCompositeListActivity;
import com.jalnelin.theme.app.venus.activity.BaseHomeActivity;
import com.jalnelin.theme.app.venus.activity.BaseOfflineVideoActivity;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class VtnNavLinksTest extends VtnAppBase {

    @Test
    public void drawerLogoutAndDownloadsLinksAreHandledByTheApp() throws Exception {
        // Signs in through the preference alone, so the drawer offers Logout.
        VtnPreferences.putInt(RuntimeEnvironment.getApplication(), "vtn_auth", 42);
        Activity home = launch();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        assertNotNull(VtnNavDrawerTest.openDrawer(host, home, "Logout"));
        // The drawer is still open from the call above, so Downloads is tapped directly.
        VtnAppHost.tap(VtnAppHost.findText(drawer, "Downloads"));
        Intent offline = host.nextStarted(5000);
        assertEquals(BaseOfflineVideoActivity.class.getName(), offline.getComponent().getClassName());

        assertNotNull(VtnNavDrawerTest.openDrawer(host, home, "Logout"));
        VtnAppHost.tap(VtnAppHost.findText(drawer, "Logout"));
        // Checked right after the tap, before the restarted page is looked at.
        assertFalse(new VtnUserProfile(home).isAuth());
        Intent restarted = host.nextStarted(5000);
        assertEquals(BaseHomeActivity.class.getName(), restarted.getComponent().getClassName());
        // Logout restarts at home and finishes the old home page.
        assertTrue(home.isFinishing());
    }

    @Test
    public void selectCompositeAndRentRoutesOpenTheCompositePage() throws Exception {
        // All three intents must open the composite page.
        for (String intent : new String[] { "SELECT_PAGE", "COMPOSITE_PAGE", "RENT_PAGE" }) {
            JSONObject route = new JSONObject().put("response", new JSONObject().put("intent", intent).put("api_url", "http://h/p"));
            // Only builds the intent; no activity is started.
            Intent started = new VtnRouter(route).getIntentToLoad(RuntimeEnvironment.getApplication());
            assertEquals(BaseCompositeListActivity.class.getName(), started.getComponent().getClassName());
        }
    }
}
