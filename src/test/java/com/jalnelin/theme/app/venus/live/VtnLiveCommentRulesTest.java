package com.jalnelin.theme.app.venus.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppHost;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The comment box's rules (a blank or too long comment is not sent, a failed send says so) and the off-air banner. */
@RunWith(RobolectricTestRunner.class)
public class VtnLiveCommentRulesTest {

    /** Opens a live page as its route does (one app start per test class: Segment allows one client per process). */
    private static Activity open(VtnAppHost host, VtnBackendStub backend, String page) throws Exception {
        JSONObject route = new JSONObject().put("response", new JSONObject().put("intent", "LIVE_PAGE")
                .put("api_url", backend.baseUrl() + "/api/page/" + page));
        return host.start(new VtnRouter(route).getIntentToLoad(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aBlankOrTooLongCommentIsNotSentAndAFailedSendSaysSo() throws Exception {
        VtnBackendStub backend = VtnBackendStub.start(8089);
        try {
            new VtnUserProfile(RuntimeEnvironment.getApplication()).parseLoginResponse(42);
            VtnAppHost host = new VtnAppHost();
            Activity page = open(host, backend, "live/1");
            ListView list = VtnLivePageTest.comments(host, page);
            EditText input = page.findViewById(R.id.message_input_text);

            input.setText("   ");
            VtnAppHost.tap(page.findViewById(R.id.send_message));
            host.waitFor(1500, () -> null);
            assertEquals(1, list.getCount());

            String tooLong = new String(new char[141]).replace('\0', 'a');
            input.setText(tooLong);
            VtnAppHost.tap(page.findViewById(R.id.send_message));
            host.waitFor(1500, () -> null);
            assertEquals(1, list.getCount());
            assertEquals(tooLong, String.valueOf(input.getText()));
            assertNotNull(VtnAppHost.findText(page, "(141/140)"));

            backend.stop(); // the backend can't be reached
            input.setText("Hello");
            VtnAppHost.tap(page.findViewById(R.id.send_message));
            assertNotNull(host.waitFor(5000, () -> ShadowToast.getTextOfLatestToast()));
            assertEquals("Unable to send comment. Retry again", ShadowToast.getTextOfLatestToast());
            assertTrue(page.findViewById(R.id.send_message).isEnabled());
            assertEquals(1, list.getCount());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void aGuestOnAnOffAirChannelSeesTheBannerAndNoCommentBox() throws Exception {
        VtnBackendStub backend = VtnBackendStub.start(8089);
        try {
            VtnAppHost host = new VtnAppHost();
            Activity page = open(host, backend, "live/3");
            assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(page, "Off Air")));
            assertNotNull(VtnAppHost.findText(page, "LIVE"));
            assertNull(VtnAppHost.findText(page, "Comments"));
        } finally {
            backend.stop();
        }
    }
}
