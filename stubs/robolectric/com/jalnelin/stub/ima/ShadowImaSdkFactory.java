/*
 * Stand-in for the IMA SDK's ad loader (a Robolectric shadow of ImaSdkFactory.createAdsLoader). The SDK asks Google's
 * ad server for the ad from JavaScript in a WebView; here no JavaScript runs and no ad server can be reached. So the
 * loader answers each request as the SDK does when its request can't go out: an AdErrorEvent (a load error,
 * ADS_REQUEST_NETWORK_ERROR) to its error listeners, on the main looper.
 */
package com.jalnelin.stub.ima;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.StreamRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(ImaSdkFactory.class)
public class ShadowImaSdkFactory {

    @Implementation
    protected AdsLoader createAdsLoader(Context context, ImaSdkSettings settings, AdDisplayContainer container) {
        // The display container is ignored here; the real SDK shows its ads in it.
        return new Loader(settings);
    }

    private static class Loader implements AdsLoader {

        private final ImaSdkSettings mSettings;
        private final List<AdErrorEvent.AdErrorListener> mErrorListeners = new ArrayList<>();

        Loader(ImaSdkSettings settings) {
            mSettings = settings;
        }

        @Override
        public void requestAds(AdsRequest request) {
            AdError error = new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.ADS_REQUEST_NETWORK_ERROR,
                    "The ad server of " + request.getAdTagUrl() + " can't be reached");
            AdErrorEvent event = new AdErrorEvent() {
                @Override
                public AdError getError() {
                    return error;
                }

                @Override
                public Object getUserRequestContext() {
                    return request.getUserRequestContext();
                }
            };
            new Handler(Looper.getMainLooper()).post(() -> {
                for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(mErrorListeners)) {
                    listener.onAdError(event);
                }
            });
        }

        @Override
        public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
            mErrorListeners.add(listener);
        }

        @Override
        public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
            mErrorListeners.remove(listener);
        }

        @Override
        public void addAdsLoadedListener(AdsLoadedListener listener) {
            // no ad loads here
        }

        @Override
        public void removeAdsLoadedListener(AdsLoadedListener listener) {
        }

        @Override
        public ImaSdkSettings getSettings() {
            return mSettings;
        }

        @Override
        public String requestStream(StreamRequest request) {
            return null;
        }

        @Override
        public void contentComplete() {
        }

        @Override
        public void release() {
        }
    }
}
