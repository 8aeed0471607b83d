package com.jalnelin.theme.app.venus.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.activity.BasePlanListingActivity;

import org.junit.Test;

/**
 * The web view page's state rule: a guest who follows the page's native link and comes back signed in gets the page's
 * call-back URL, signed with the new user.
 */
public class VtnWebViewRulesTest extends VtnAppBase {

    @Test
    public void aGuestWhoSignsInOnTheNativePageComesBackToTheCallBackUrl() throws Exception {
        // The page is opened without signing in, so its first load carries user id 0.
        Activity page = host.openPage(backend, "SETTINGS", "settings");
        WebView webView = host.waitFor(10000, () -> (WebView) page.findViewById(R.id.vtn_webview));
        assertEquals("0", Uri.parse(shadowOf(webView).getLastLoadedUrl()).getQueryParameter("user_id"));

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, backend.baseUrl() + "/plans");
        Activity plans = host.followNext(10000);
        assertTrue(plans instanceof BasePlanListingActivity);
        // Signing in happens while the plans page is on top, the way a user would sign in on the
        // native page.
        signIn();
        // Handing the plans page's result back makes the web page reload its call-back URL, with
        // signed_in=1 and the new user's id.
        shadowOf(page).receiveResult(plans.getIntent(), Activity.RESULT_OK, new Intent());
        Uri loaded = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals("1", loaded.getQueryParameter("signed_in"));
        assertEquals("42", loaded.getQueryParameter("user_id"));
    }
}
