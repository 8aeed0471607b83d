package com.jalnelin.theme.app.venus.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.jalnelin.stub.ads.ShadowAdView;
import com.jalnelin.stub.ads.ShadowInterstitialAd;
import com.jalnelin.stub.ads.ShadowMobileAds;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;

/**
 * AdMob on a composite page: the banner fragment above the footer and the one-time interstitial on back, both gated by
 * the app's bool vtn_ad_enabled (true) and sent with the child-directed setting (off). The Mobile Ads stand-in answers
 * no fill unless the test fills.
 */
public class VtnAdMobTest extends VtnAppBase {

    @Test
    public void theHomePageShowsTheBannerAndBackShowsTheInterstitialWhoseCloseLeavesThePage() throws Exception {
        // With no fill there is no interstitial to show, so the first back press finishes the page
        // straight away.
        AppCompatActivity unfilled = (AppCompatActivity) launch();
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(unfilled.findViewById(R.id.vtn_container_footer), "Home")));
        unfilled.onBackPressed();
        assertTrue(unfilled.isFinishing());

        ShadowMobileAds.fill(true);
        // Relaunches with the first launch's intent, so both runs open the same page.
        AppCompatActivity home = (AppCompatActivity) host.start(unfilled.getIntent());
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(home.findViewById(R.id.vtn_container_footer), "Home")));
        Fragment banner = home.getSupportFragmentManager().findFragmentById(R.id.vtn_admob_banner_fragment);
        assertEquals(View.VISIBLE, banner.getView().getVisibility());
        ShadowAdView bannerAd = Shadow.extract(banner.getView().findViewById(R.id.adView));
        assertTrue(bannerAd.hasAd());
        // With the child-directed setting off, the tag stays unspecified rather than being set to
        // false.
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED,
                MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment());

        // A loaded interstitial takes the first back press, and the page only finishes once the ad
        // is closed.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        ShadowInterstitialAd.closeAd();
        assertTrue(home.isFinishing());
    }
}
