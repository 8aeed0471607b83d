package com.jalnelin.theme.app.venus.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;
import com.jalnelin.theme.app.venus.activity.BasePlanListingActivity;
import com.jalnelin.theme.app.venus.activity.BaseWebViewActivity;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * The settings page (a WebView page) from a link: it loads the stand-in's page with the user's signed params; the page's
 * link to a native page opens that page, and its closure link closes it. Robolectric's WebView loads nothing, so the
 * test fetches the page as the WebView would and follows its links through the page's WebViewClient.
 */
public class VtnWebViewPageTest extends VtnAppBase {

    @Test
    public void theSignedPageLoadsItsNativeLinkRoutesAndItsClosureLinkCloses() throws Exception {
        signIn();
        Activity page = launch("/settings");
        assertTrue(page instanceof BaseWebViewActivity);
        // The view is returned once the page has built its layout.
        WebView webView = host.waitFor(10000, () -> (WebView) page.findViewById(R.id.vtn_webview));
        String loaded = shadowOf(webView).getLastLoadedUrl();
        // The signed params sit between the settings path and the trailing webview flag, and the
        // URL is the assertion message.
        assertTrue(loaded, loaded.startsWith(backend.baseUrl() + "/web/settings?") && loaded.endsWith("&webview=true"));
        // A signed-in user's id is 42; the same page opened as a guest carries 0.
        assertEquals("42", Uri.parse(loaded).getQueryParameter("user_id"));
        assertNotNull(VtnAppHost.findText(page, "Settings"));
        String html;
        try (InputStream in = new URL(loaded).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token.
            html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        assertTrue(html, html.contains("Signed in as Asha Rao"));

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A native link goes through the page's client, which opens the plans page instead of
        // loading it in the WebView.
        client.shouldOverrideUrlLoading(webView, backend.baseUrl() + "/plans");
        Activity plans = host.followNext(10000);
        assertTrue(plans instanceof BasePlanListingActivity);
        // The done path is the closure link, and the page must be finishing right after the call,
        // with no wait.
        client.shouldOverrideUrlLoading(webView, backend.baseUrl() + "/web/done?from=settings");
        assertTrue(page.isFinishing());
    }
}
