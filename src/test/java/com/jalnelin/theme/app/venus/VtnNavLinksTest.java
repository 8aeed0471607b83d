package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.lib.preferences.VtnPreferences;
import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.activity.BaseCompositeListActivity;
import com.jalnelin.theme.app.venus.activity.BaseHomeActivity;
import com.jalnelin.theme.app.venus.activity.BaseOfflineVideoActivity;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VtnNavLinksTest {

    @Test
    public void drawerLogoutAndDownloadsLinksAreHandledByTheApp() throws Exception {
        VtnPreferences.putInt(RuntimeEnvironment.getApplication(), "vtn_auth", 42);
        VtnBackendStub backend = VtnBackendStub.start(8089);
        try {
            VtnAppHost host = new VtnAppHost();
            host.start(VtnAppHost.launcher());
            Activity home = host.followNext(20000);
            DrawerLayout drawer = openDrawer(host, home);
            VtnAppHost.tap(VtnAppHost.findText(drawer, "Downloads"));
            Intent offline = host.waitFor(5000, () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertEquals(BaseOfflineVideoActivity.class.getName(), offline.getComponent().getClassName());

            VtnAppHost.tap(VtnAppHost.findText(openDrawer(host, home), "Logout"));
            assertFalse(new VtnUserProfile(home).isAuth());
            Intent restarted = host.waitFor(5000, () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertEquals(BaseHomeActivity.class.getName(), restarted.getComponent().getClassName());
            assertTrue(home.isFinishing());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void selectCompositeAndRentRoutesOpenTheCompositePage() throws Exception {
        for (String intent : new String[] { "SELECT_PAGE", "COMPOSITE_PAGE", "RENT_PAGE" }) {
            JSONObject route = new JSONObject().put("response", new JSONObject().put("intent", intent).put("api_url", "http://h/p"));
            Intent started = new VtnRouter(route).getIntentToLoad(RuntimeEnvironment.getApplication());
            assertEquals(BaseCompositeListActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    private static DrawerLayout openDrawer(VtnAppHost host, Activity home) throws Exception {
        VtnAppHost.tap(host.waitFor(10000, () -> home.findViewById(R.id.vtn_nav_btn)));
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        assertNotNull(host.waitFor(10000, () -> {
            VtnAppHost.drawFrame(home);
            return drawer.isDrawerOpen(Gravity.START) ? VtnAppHost.findText(drawer, "Logout") : null;
        }));
        return drawer;
    }
}
