package com.jalnelin.theme.app.venus.pages;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.VtnAppHost;
import com.jalnelin.theme.app.venus.activity.BaseInfoPageActivity;
import com.jalnelin.theme.app.venus.activity.BaseLandingMessagePageActivity;
import com.jalnelin.theme.app.venus.activity.BaseStaticWebPageActivity;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The static (about) page from a link, then a plan's info page, whose button closes it, and the welcome landing message. */
@RunWith(RobolectricTestRunner.class)
public class VtnMessagePagesTest {

    @Test
    public void theStaticInfoAndLandingMessagePagesShowTheirTexts() throws Exception {
        VtnBackendStub backend = VtnBackendStub.start(8089);
        try {
            VtnAppHost host = new VtnAppHost();
            host.start(VtnAppHost.launcher().setAction(Intent.ACTION_VIEW).setData(Uri.parse(backend.baseUrl() + "/about")));
            Activity about = host.followNext(20000);
            assertTrue(about instanceof BaseStaticWebPageActivity);
            assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(about, "About Venus")));
            assertNotNull(VtnAppHost.findText(about, "Venus streams 7 videos and 4 movies in Nature, Comedy, Documentaries."));

            Activity info = open(host, backend, "INFO_PAGE", "plan-info/2");
            assertTrue(info instanceof BaseInfoPageActivity);
            assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(info, "Yearly plan")));
            assertNotNull(VtnAppHost.findText(info, "USD 49.99 for 12 months"));
            VtnAppHost.tap(VtnAppHost.findText(info, "OK"));
            assertTrue(info.isFinishing());

            Activity welcome = open(host, backend, "LANDING_MESSAGE_PAGE", "welcome");
            assertTrue(welcome instanceof BaseLandingMessagePageActivity);
            assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(welcome, "Welcome, Guest")));
            assertNotNull(VtnAppHost.findText(welcome, "Start with Mountain Dawn"));
        } finally {
            backend.stop();
        }
    }

    /** Opens a page as a link's embedded route does (one app start per test class: Segment allows one client per process). */
    static Activity open(VtnAppHost host, VtnBackendStub backend, String intent, String page) throws Exception {
        JSONObject route = new JSONObject().put("response", new JSONObject().put("intent", intent)
                .put("api_url", backend.baseUrl() + "/api/page/" + page));
        return host.start(new VtnRouter(route).getIntentToLoad(RuntimeEnvironment.getApplication()));
    }
}
