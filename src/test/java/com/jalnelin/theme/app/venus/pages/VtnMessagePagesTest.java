package com.jalnelin.theme.app.venus.pages;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;
import com.jalnelin.theme.app.venus.activity.BaseInfoPageActivity;
import com.jalnelin.theme.app.venus.activity.BaseLandingMessagePageActivity;
import com.jalnelin.theme.app.venus.activity.BaseStaticWebPageActivity;

import org.junit.Test;

/** The static (about) page from a link, then a plan's info page, whose button closes it, and the welcome landing message. */
public class VtnMessagePagesTest extends VtnAppBase {

    @Test
    public void theStaticInfoAndLandingMessagePagesShowTheirTexts() throws Exception {
        Activity about = launch("/about");
        assertTrue(about instanceof BaseStaticWebPageActivity);
        // Only the heading is waited for, so the body text below must appear in the same load.
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(about, "About Venus")));
        assertNotNull(VtnAppHost.findText(about, "Venus streams 7 videos and 4 movies in Nature, Comedy, Documentaries."));

        // This page is opened by its page type and path, not by a link.
        Activity info = host.openPage(backend, "INFO_PAGE", "plan-info/2");
        assertTrue(info instanceof BaseInfoPageActivity);
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(info, "Yearly plan")));
        assertNotNull(VtnAppHost.findText(info, "USD 49.99 for 12 months"));
        VtnAppHost.tap(VtnAppHost.findText(info, "OK"));
        // The OK tap must finish the page at once, because nothing is awaited between the tap and
        // this check.
        assertTrue(info.isFinishing());

        Activity welcome = host.openPage(backend, "LANDING_MESSAGE_PAGE", "welcome");
        assertTrue(welcome instanceof BaseLandingMessagePageActivity);
        // The greeting names a guest because this test never signs in.
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(welcome, "Welcome, Guest")));
        assertNotNull(VtnAppHost.findText(welcome, "Start with Mountain Dawn"));
    }
}
