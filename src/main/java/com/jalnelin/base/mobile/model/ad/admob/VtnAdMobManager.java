/*
 * Wraps the Google Mobile Ads SDK for banner loading and a single interstitial ad that every
 * manager instance shares through static fields. The constructor initializes the SDK, and most
 * public calls do nothing while the vtn_ad_enabled resource is false. loadInterstitialAd creates
 * or reloads the shared ad. The show methods display it only when it is loaded and the 30-second
 * window has passed. Closing the ad reloads it, restarts the window and runs a one-shot close
 * callback.
 */
package com.jalnelin.base.mobile.model.ad.admob;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.jalnelin.base.mobile.v1.R;

import java.util.ArrayList;
import java.util.List;

public class VtnAdMobManager {
    private final Context mContext;
    /**
     * Created at most once by loadInterstitialAd and never cleared here, so every instance reuses
     * the same ad object.
     */
    private static InterstitialAd mInterstitialAd;
    /**
     * Showing is allowed only once the current time passes this value; it starts at 0, so the
     * first loaded ad can show at once.
     */
    private static long mInterstitialAdExpiryMs;
    /**
     * One-shot callback, set only by checkAndShowOneTimeInterstitialAd and consumed by
     * triggerInterstitialAdCloseEvent.
     */
    private static Runnable mOnInterstitialAdClose;
    /**
     * Per instance, unlike the static fields above; any successful show through
     * checkAndShowInterstitialAd sets it, which blocks the one-time method for this instance
     * afterwards.
     */
    private boolean    mIsOneTimeInterstitialAdShown = false;

    public VtnAdMobManager(Context ctx) {
        mContext = ctx;
        initialize();
    }

    public void initialize() {
        // With ads disabled the SDK is never initialized, and the other gated methods also return
        // early.
        if (isAdEnabled()==false) {
            return;
        }

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(mContext, new OnInitializationCompleteListener() {
            // Completion is ignored; nothing waits for initialization before loading ads.
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    public boolean isAdEnabled() {
        return mContext.getResources().getBoolean(R.bool.vtn_ad_enabled);
    }

    public void loadBannerAd(AdView  adView) {
        if (isAdEnabled()==false) {
            return;
        }
        if(adView==null) {
            return;
        }

        adView.loadAd(getAdRequest());
    }

    public VtnAdMobManager loadInterstitialAd() {
        if(mInterstitialAd==null) {
            // The application context keeps the shared static ad from holding a reference to a
            // short-lived context such as an Activity.
            mInterstitialAd = new InterstitialAd(mContext.getApplicationContext());
            mInterstitialAd.setAdUnitId(mContext.getString(R.string.interstitial_ad_unit_id));
            mInterstitialAd.loadAd(getAdRequest());

            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Reloads right away so the next show has an ad ready. The window is then
                    // restarted from close time: closing at 100000 ms blocks shows until after
                    // 130000 ms.
                    if(mInterstitialAd!=null) {
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                    updateInterstitialAdExpiry();
                    // Runs last, after the reload and the expiry update, so a callback that checks
                    // again sees the new window.
                    triggerInterstitialAdCloseEvent();
                }
            });
        } else if(!mInterstitialAd.isLoaded() && !mInterstitialAd.isLoading()) {
            mInterstitialAd.loadAd(getAdRequest());
        }
        return this;
    }

    private static void triggerInterstitialAdCloseEvent() {
        // The field is cleared before running, so the callback fires at most once even if it
        // registers another one.
        Runnable onClose = mOnInterstitialAdClose;
        mOnInterstitialAdClose = null;
        if(onClose!=null) {
            onClose.run();
        }
    }

    private AdRequest getAdRequest() {

        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("CFC6D85560F21A791E71E98C28A23CBA");
        testDeviceIds.add("226DB01BD7BB4640760074C51A405C70");
        testDeviceIds.add("D0FCF171879E7F7B988EB9A095C248B3");
        testDeviceIds.add("09533488A7E4A90C51D804BB400D4EE6");

        RequestConfiguration.Builder builder =
                new RequestConfiguration.Builder();

        if(isChildDirectedTreatment()) {
            builder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
        }
        // The request configuration is global to the SDK and is reapplied each time a request is
        // built here.
        builder.setTestDeviceIds(testDeviceIds);
        RequestConfiguration requestConfiguration = builder.build();
        MobileAds.setRequestConfiguration(requestConfiguration);

        // The request carries no settings of its own; the global configuration set above applies
        // to it.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        return  adRequest;
    }

    private boolean isChildDirectedTreatment() {
        // Either resource flag alone is enough to tag requests as child-directed.
        return (mContext.getResources().getBoolean(R.bool.vtn_ad_child_directed_treatment) ||
                mContext.getResources().getBoolean(R.bool.vtn_child_directed_treatment_app));
    }

    public boolean checkAndShowInterstitialAd() {
        if(isAdEnabled()==false) {
            return false;
        }

        if(mInterstitialAd!=null) {
            if (mInterstitialAd.isLoaded()) {
                // The comparison is strict: with an expiry of 130000 and a current time of 130000,
                // nothing is shown.
                if(mInterstitialAdExpiryMs < System.currentTimeMillis()) {
                    mIsOneTimeInterstitialAdShown = true;
                    // The expiry is updated before show(), so an immediate second call returns
                    // false.
                    updateInterstitialAdExpiry();
                    mInterstitialAd.show();
                    return true;
                }
            }
        }
        return false;
    }

    private void updateInterstitialAdExpiry() {
        // This sets the time frequency to show ads to the user. Currently it is set to 30 seconds which is 30000 milliseconds.
        mInterstitialAdExpiryMs = System.currentTimeMillis() + 30000;
    }

    public boolean checkAndShowOneTimeInterstitialAd(Runnable onInterstitialAdClose) {
        if(mIsOneTimeInterstitialAdShown==true) {
            return false;
        }
        // The callback is stored before the show so onAdClosed can find it. It is removed when
        // nothing was shown, so a later ordinary close does not run it.
        mOnInterstitialAdClose = onInterstitialAdClose;
        boolean shown = checkAndShowInterstitialAd();
        if(!shown) {
            mOnInterstitialAdClose = null;
        }
        return shown;
    }
}
