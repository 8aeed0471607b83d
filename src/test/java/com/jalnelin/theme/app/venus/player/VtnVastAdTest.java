package com.jalnelin.theme.app.venus.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.exoplayer2.Player;
import com.jalnelin.ad.loader.VastError;
import com.jalnelin.ad.vast.AdRequester;
import com.jalnelin.ad.vast.VastAd;
import com.jalnelin.ad.vast.VastAdListener;
import com.jalnelin.player.playback.PlaybackMedia;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** A VAST pre-roll from the playlist's ad tag, played through ExoPlayer before the content. */
public class VtnVastAdTest extends VtnAppBase {

    @Test
    public void preRollIsTrackedThenTheContentPlays() throws Exception {
        Activity player = VtnPlaybackTest.openPlayer(host, backend, "104", "The Late Guest");
        Player exo = VtnPlaybackTest.playing(host, player);
        assertEquals(10000, exo.getDuration()); // the ad
        // The content's start ping marks the switch from the ad to the content.
        assertNotNull(host.waitFor(30000, () -> backend.playerPings().contains("start key104") ? true : null));
        List<String> pings = backend.playerPings();
        assertTrue(pings.toString(), pings.containsAll(Arrays.asList("ad_impression key104", "ad_start key104",
                "ad_firstquartile key104", "ad_midpoint key104", "ad_thirdquartile key104", "ad_complete key104")));
        // Every ad ping comes before the content starts.
        assertTrue(pings.indexOf("ad_complete key104") < pings.indexOf("start key104"));
        // playing() is called again to wait for the content item, whose duration differs from the
        // ad's.
        Player content = VtnPlaybackTest.playing(host, player);
        assertEquals(30000, content.getDuration());
    }

    /** Loads a tag as the player does; returns the ad, or the VastError when loading failed. */
    private static Object load(VtnAppHost host, String tag) throws Exception {
        // Holds a VastAd or a VastError, whichever callback fires.
        AtomicReference<Object> result = new AtomicReference<>();
        new AdRequester(RuntimeEnvironment.getApplication(), new VastAdListener() {
            @Override
            public void onVastAd(VastAd ad) {
                result.set(ad);
            }

            @Override
            public void onError(VastError error) {
                result.set(error);
            }
        }, false).requestAds(tag, null, null);
        return host.waitFor(10000, result::get);
    }

    @Test
    public void aWrapperLeadsToItsInlineAdAndBadResponsesGiveVastErrors() throws Exception {
        String vast = backend.baseUrl() + "/player/vast/key106_";
        VastAd ad = (VastAd) load(host, vast + "wrapper.xml");
        // The wrapper is followed to its inline ad; the HLS URL comes from the inline ad.
        assertEquals(backend.baseUrl() + "/player/hls/key106_ad.m3u8", ad.getCompanionUrl());
        // Impressions list the inline ad's URL first, then the wrapper's.
        assertEquals(Arrays.asList(backend.baseUrl() + "/player/ping/ad_impression?v=key106",
                backend.baseUrl() + "/player/ping/ad_wrapper_impression?v=key106"), ad.getImpressionUrls());

        assertEquals(100, ((VastError) load(host, vast + "broken.xml")).getErrorCode()); // XML parsing error
        // An empty response gives the same code 100.
        assertEquals(100, ((VastError) load(host, vast + "empty.xml")).getErrorCode());
        // a wrapper whose ad is broken sends the code to the wrapper's error URL
        assertEquals(100, ((VastError) load(host, vast + "wrapper-broken.xml")).getErrorCode());
        // The error ping is sent apart from the callback, so it is awaited.
        assertNotNull(host.waitFor(5000, () -> backend.playerPings().contains("ad_error_100 key106") ? true : null));
        // an IMA MediaFile is playable and makes the ad's media Google IMA's, which the player hands to ImaAdManager
        PlaybackMedia ima = new PlaybackMedia((VastAd) load(host, vast + "ima.xml"));
        assertTrue(ima.isGoogleIma() && !ima.isHls());
        // five wrappers are one more than the default depth of four
        assertEquals(302, ((VastError) load(host, vast + "wrapper-wrapper-wrapper-wrapper-wrapper.xml")).getErrorCode());
        // The depth error is reported to the error URL too.
        assertNotNull(host.waitFor(5000, () -> backend.playerPings().contains("ad_error_302 key106") ? true : null));
    }
}
