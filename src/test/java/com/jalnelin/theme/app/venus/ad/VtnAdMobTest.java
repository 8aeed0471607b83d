package com.jalnelin.theme.app.venus.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * AdMob on a composite page: the banner fragment above the footer and the one-time interstitial on back, both gated by
 * the app's bool vtn_ad_enabled, which this app sets false; the Google Mobile Ads SDK runs its own load meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public class VtnAdMobTest {

    @Test
    public void withAdsOffTheBannerIsHiddenAndBackLeavesThePageWithNoInterstitial() throws Exception {
        VtnBackendStub backend = VtnBackendStub.start(8089);
        try {
            VtnAppHost host = new VtnAppHost();
            host.start(VtnAppHost.launcher());
            AppCompatActivity home = (AppCompatActivity) host.followNext(20000);
            assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(home.findViewById(R.id.vtn_container_footer), "Home")));
            Fragment banner = home.getSupportFragmentManager().findFragmentById(R.id.vtn_admob_banner_fragment);
            assertNotNull(banner);
            assertEquals(View.GONE, banner.getView().getVisibility());

            home.onBackPressed();
            assertTrue(home.isFinishing());
        } finally {
            backend.stop();
        }
    }
}
