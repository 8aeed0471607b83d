/*
 * Stand-in for the Mobile Ads SDK's interstitial (see ShadowMobileAds): loadAd asks the stand-in ad server; a filled
 * request leaves the ad loaded, show() opens it full screen (onAdOpened) and it stays open until a test's closeAd(),
 * as when the viewer closes it (onAdClosed).
 */
package com.jalnelin.stub.ads;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(InterstitialAd.class)
public class ShadowInterstitialAd {

    private static InterstitialAd sOpen;

    @RealObject
    private InterstitialAd mAd;
    private boolean mLoading;
    private boolean mLoaded;

    @Implementation
    protected void loadAd(AdRequest request) {
        // The request is ignored here; the real ad sends it to the ad server.
        mLoading = true;
        ShadowMobileAds.answer(mAd::getAdListener, filled -> {
            mLoading = false;
            mLoaded = filled;
        });
    }

    @Implementation
    protected boolean isLoaded() {
        return mLoaded;
    }

    @Implementation
    protected boolean isLoading() {
        return mLoading;
    }

    @Implementation
    protected void show() {
        if (mLoaded) {
            mLoaded = false;
            sOpen = mAd;
            mAd.getAdListener().onAdOpened();
        }
    }

    /** The viewer closes the open interstitial. */
    public static void closeAd() {
        InterstitialAd ad = sOpen;
        sOpen = null;
        ad.getAdListener().onAdClosed();
    }
}
