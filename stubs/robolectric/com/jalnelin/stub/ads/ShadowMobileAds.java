/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads, Robolectric shadows of MobileAds, AdView and
 * InterstitialAd). The SDK loads its ads from Google's ad server through Google Play services; neither runs here. So
 * initializing completes at once with no mediation adapters, and the ad server answers each ad request with no fill
 * (AdListener.onAdFailedToLoad, ERROR_CODE_NO_FILL), as it does when it has no ad for the app, until a test's
 * fill(true): then each request fills. The request configuration (child-directed tag, test devices) stays the SDK's.
 */
package com.jalnelin.stub.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.function.Consumer;
import java.util.function.Supplier;

@Implements(MobileAds.class)
public class ShadowMobileAds {

    private static boolean sFill;

    @Implementation
    protected static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(Collections::emptyMap));
    }

    /** The ad server has ads for the app (true) or answers no fill (false, as at the start). */
    public static void fill(boolean fill) {
        sFill = fill;
    }

    /** Answers an ad request on the main looper: the ad (filled or not) to done, then onAdLoaded or no fill. */
    static void answer(Supplier<AdListener> listeners, Consumer<Boolean> done) {
        boolean fill = sFill;
        new Handler(Looper.getMainLooper()).post(() -> {
            done.accept(fill);
            AdListener listener = listeners.get();
            if (listener != null) {
                if (fill) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
