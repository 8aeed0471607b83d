package com.jalnelin.theme.app.venus.download;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.widget.data.video.VtnVideoMetaWidget;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppHost;
import com.jalnelin.theme.app.venus.activity.BaseOfflineLandingPage;
import com.jalnelin.theme.app.venus.activity.BaseOfflineVideoActivity;
import com.jalnelin.theme.app.venus.model.download.VtnDownloadUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Builds its own host rather than extending VtnAppBase, so the profile and the stored download
 * exist before the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class VtnOfflineLandingTest {

    @Test
    public void startedOfflineWithDownloadsTheAppOpensTheOfflineLandingPage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // User 42 is signed in through the profile directly, before the app is launched.
        new VtnUserProfile(app).parseLoginResponse(42);
        // a download kept from an earlier session
        VtnDownloadUtils.addOfflineVideo(app, new VtnVideoMetaWidget(new JSONObject(
                "{\"type\":\"VideoMeta\",\"data\":{\"video_id\":\"102\",\"video_name\":\"River Run\",\"download_type\":\"mp4\"}}")));
        // A null active network is how the app is started offline here.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        VtnAppHost host = new VtnAppHost();
        host.start(VtnAppHost.launcher());
        Activity landing = host.followNext(5000);
        assertTrue(landing instanceof BaseOfflineLandingPage);
        // The heading is the one for an offline user with downloads, which the stored video
        // provides.
        assertTrue(VtnAppHost.visibleTexts(landing).contains(app.getString(R.string.vstr_you_are_offline_message_head_with_downloads)));

        VtnAppHost.tap(VtnAppHost.findText(landing, "Downloads"));
        Activity list = host.followNext(5000);
        assertTrue(list instanceof BaseOfflineVideoActivity);
        assertNotNull(VtnAppHost.findText(list, "River Run"));
    }
}
