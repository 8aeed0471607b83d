package com.jalnelin.theme.app.venus.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;
import com.jalnelin.theme.app.venus.activity.BaseOfflineVideoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The taller screen keeps the next video's card clear of the ad banner, so tapping "River Run"
 * reaches the card.
 */
@Config(qualifiers = "+h960dp") // the next video's card above the footer's ad banner
public class VtnDownloadLimitTest extends VtnAppBase {

    @Test
    public void aDownloadBeyondTheLimitOffersToClearOldDownloads() throws Exception {
        signIn();
        Activity page = launch("/video/101");
        VtnAppHost.tap(host.waitFor(10000, () -> VtnAppHost.findText(page, "Download")));
        Dialog resolutions = ShadowDialog.getLatestDialog();
        VtnAppHost.tap(host.waitFor(5000, () -> VtnAppHost.findText(resolutions.getWindow().getDecorView(), "720p")));
        // The first download must open the offline list, so the one allowed download is used up
        // before the second video is tried.
        assertNotNull(host.followNext(10000));

        // the catalogue allows one download: the next video's Download offers the offline list instead
        VtnAppHost.tap(VtnAppHost.findText(page, "River Run"));
        Activity next = host.followNext(10000);
        View download = host.waitFor(10000, () -> VtnAppHost.findText(next, "Download"));
        VtnAppHost.tap(download);
        // The latest dialog is now the limit question, not the resolution picker from the first
        // download.
        Dialog limit = ShadowDialog.getLatestDialog();
        assertNotNull(VtnAppHost.findText(limit.getWindow().getDecorView(), "Allowed offline videos limit exceeded. Want to remove old downloads?"));
        VtnAppHost.tap(VtnAppHost.findText(limit.getWindow().getDecorView(), "YES"));
        // Robolectric records the intent YES starts; if nothing started it gives null and the next
        // line fails.
        Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BaseOfflineVideoActivity.class.getName(), list.getComponent().getClassName());
    }
}
