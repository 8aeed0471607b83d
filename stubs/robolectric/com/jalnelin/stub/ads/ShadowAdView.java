/*
 * Stand-in for the Mobile Ads SDK's banner view (see ShadowMobileAds; a shadow of AdView's base class, whose loadAd
 * AdView's calls): loadAd asks the stand-in ad server; a filled request gives the view its ad.
 */
package com.jalnelin.stub.ads;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(className = "com.google.android.gms.ads.BaseAdView", isInAndroidSdk = false)
public class ShadowAdView extends ShadowViewGroup {

    @RealObject
    private ViewGroup mAdView;
    private boolean mHasAd;

    @Implementation
    protected void loadAd(AdRequest request) {
        // The request is ignored here; the real view sends it.
        ShadowMobileAds.answer(((AdView) mAdView)::getAdListener, filled -> mHasAd = filled);
    }

    /** Whether the view shows an ad. */
    public boolean hasAd() {
        return mHasAd;
    }
}
