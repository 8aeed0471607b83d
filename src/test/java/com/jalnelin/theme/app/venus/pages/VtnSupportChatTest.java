package com.jalnelin.theme.app.venus.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;
import com.jalnelin.theme.app.venus.activity.BaseFreshChatPageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The support page from a link: Freshchat is set up with the page's app and the signed-in user, and opens the FAQs or the chat. */
public class VtnSupportChatTest extends VtnAppBase {

    @Test
    public void theSupportPageOpensTheFaqsAndTheUsersConversation() throws Exception {
        // The user signs in before the page launches, so the page greets that user and the chat
        // intent carries their email.
        signIn();
        Activity page = launch("/support");
        assertTrue(page instanceof BaseFreshChatPageActivity);
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(page, "Hi Asha Rao, how can we help?")));
        assertNotNull(VtnAppHost.findText(page, "We answer within a day"));

        VtnAppHost.tap(VtnAppHost.findText(page, "FAQ"));
        // Each tap starts one activity, and getNextStartedActivity takes them in order, so the FAQ
        // intent must be read before the chat tap.
        Intent faqs = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.freshchat.consumer.sdk.FAQS", faqs.getAction());
        // The app id is the one the page was set up with, whatever the user.
        assertEquals("venus-app", faqs.getStringExtra("app_id"));
        VtnAppHost.tap(VtnAppHost.findText(page, "Chat with us"));
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.freshchat.consumer.sdk.CONVERSATIONS", chat.getAction());
        assertEquals("asha@example.com", chat.getStringExtra("user_email"));
    }
}
