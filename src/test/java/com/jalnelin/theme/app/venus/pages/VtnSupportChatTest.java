package com.jalnelin.theme.app.venus.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.VtnAppHost;
import com.jalnelin.theme.app.venus.activity.BaseFreshChatPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The support page from a link: Freshchat is set up with the page's app and the signed-in user, and opens the FAQs or the chat. */
@RunWith(RobolectricTestRunner.class)
public class VtnSupportChatTest {

    @Test
    public void theSupportPageOpensTheFaqsAndTheUsersConversation() throws Exception {
        VtnBackendStub backend = VtnBackendStub.start(8089);
        try {
            new VtnUserProfile(RuntimeEnvironment.getApplication()).parseLoginResponse(42);
            VtnAppHost host = new VtnAppHost();
            host.start(VtnAppHost.launcher().setAction(Intent.ACTION_VIEW).setData(Uri.parse(backend.baseUrl() + "/support")));
            Activity page = host.followNext(20000);
            assertTrue(page instanceof BaseFreshChatPageActivity);
            assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(page, "Hi Asha Rao, how can we help?")));
            assertNotNull(VtnAppHost.findText(page, "We answer within a day"));

            VtnAppHost.tap(VtnAppHost.findText(page, "FAQ"));
            Intent faqs = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("com.freshchat.consumer.sdk.FAQS", faqs.getAction());
            assertEquals("venus-app", faqs.getStringExtra("app_id"));
            VtnAppHost.tap(VtnAppHost.findText(page, "Chat with us"));
            Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("com.freshchat.consumer.sdk.CONVERSATIONS", chat.getAction());
            assertEquals("asha@example.com", chat.getStringExtra("user_email"));
        } finally {
            backend.stop();
        }
    }
}
