/*
 * Represents one playlist entry that is either content or a VAST ad, with flags for its playback,
 * tracking pings and UI. For ads, initialize sends a single ad request and arms an optional
 * timeout; the response arrives in onVastAd, and failures or the timeout arrive in onError, with
 * the adLoaded, adFailed and timedOut flags deciding which outcome wins. A loaded ad gets its
 * media and overlay set up, and when it is the ScenePlayer's current scene it is loaded and
 * played. initialize reads settings from playlist, so playlist must be set before it is called.
 */
package com.jalnelin.player.controls;

import android.content.Context;
import android.os.Handler;

import app.device.PlayerError;
import app.device.VastErrorCode;
import app.device.PlayerLog;

import com.jalnelin.ad.loader.RequestSettings;
import com.jalnelin.ad.loader.VastError;
import com.jalnelin.ad.vast.AdRequester;
import com.jalnelin.ad.vast.VastAd;
import com.jalnelin.ad.vast.VastAdListener;
import com.jalnelin.player.R;
import com.jalnelin.player.playback.PlaybackMedia;
import com.jalnelin.player.playback.Renderer;
import com.jalnelin.player.playlist.Playlist;

import java.util.Date;
import java.util.HashMap;

public class PlaybackItem extends UiHelper implements VastAdListener
{
    public enum ItemType
    {
        type,
        CONTENT,
        AD
    }

    public ItemType type ;
    public Playlist playlist ; // content
    public String adId ; // ad
    public PlaybackMedia adMedia ;

    protected int playerState = 0 ;

    public boolean adLoaded = false;
    protected boolean adFailed = false;
    protected boolean ready = false;
    public boolean playing ;
    public boolean completed ;

    protected String adTagUrl ;
    protected HashMap<String, String> adParams ;

    protected VastAd vast  ;
    private Handler timeoutHandler ;

    private AdRequester adLoader ;
    private ScenePlayer callback ;
    /**
     * Set by the first initialize call, so later calls return at once and the ad is requested only
     * once.
     */
    private boolean requested = false ;

    public boolean muted2 = false ;
    public int adCount = 0 ;
    public boolean contentStarted = false ;
    protected boolean loaded ;
    public PingTracker tracker = new PingTracker() ;
    private boolean timedOut= false;
    /**
     * Refers to the same PingTracker object as tracker, so pings recorded through either name land
     * in one place.
     */
    public PingTracker pingTracker = tracker ;

    public String mediaUrl ;
    public String contentId ;
    public int startPosition ;
    public int resumePosition ;
    public long contentStart ;
    public long positionMs ;
    public long watchTime ;
    public long lastUpdate ;
    public int progressPercent ;
    public int quartileMask ;
    public int lastQuartile ;
    public int eventFlag ;
    public boolean autoPlay ;
    public boolean enabled ;
    public boolean adActive ;
    public boolean liveAd ;
    public boolean seekable = true ;
    public boolean skippable ;
    public boolean skipped ;
    public boolean canSkip ;
    public boolean clickable ;
    public boolean completable ;
    public boolean finished ;
    public boolean errored ;
    public boolean prepared ;
    public boolean preparing ;
    public boolean uiPending ;
    public boolean inPlayState ;
    public boolean holdForReplay ;
    public boolean showReplay ;
    public boolean replayed ;
    public boolean looping ;
    public boolean castValid ;
    public boolean firstQuartileFired ;
    public boolean midpointFired ;
    public boolean thirdQuartileFired ;
    public boolean completeFired ;

    public void initialize(Context context) {
        initialize(context, null) ;
    }

    public void initialize(Context context, ScenePlayer videoPlayer) {
        if ( requested ) {
            return ;
        }
        requested = true ;
        callback = videoPlayer;
        if (adLoader == null) {
            adLoader = new AdRequester(context, this,
                    context.getResources().getBoolean(R.bool.vtn_child_directed_treatment_app));

            RequestSettings settings = new RequestSettings() ;
            settings.maxWrapperDepth =  playlist.getPlayerSettings().getMaxWrapperDepth()  ;

            adLoader.requestAds(adTagUrl, settings,  adParams);
            // Clears any pending timeout callback before a new one is posted.
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacksAndMessages(null);
            }

            // Seconds become milliseconds, so a setting of 8 gives 8000; a zero or negative
            // setting posts no timeout at all.
            final long timeout = (playlist.getPlayerSettings().getAdTimeoutSeconds())*1000;
            if(timeout > 0) {
                PlayerLog.trace("AD REQ. AT "+new Date()+" WILL TIMEOUT AT "+new Date(System.currentTimeMillis() + timeout)) ;
                // new Handler() uses the calling thread's Looper, so initialize must run on a
                // thread that has one.
                timeoutHandler = new Handler();
                timeoutHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Fires only if neither a response nor an error arrived first; onError
                        // then marks the ad failed, so a late response is not played.
                        if (!adFailed && !adLoaded) {
                            PlayerLog.trace("AD TIMEOUT");
                            timedOut = true;
                            onError((VastError) null);
                        }
                    }
                }, timeout);
            }
        }
    }

    @Override
    public void onVastAd(VastAd session) {
        // A response that arrives after a failure is never played; if the failure was the timeout,
        // the late session is kept and an EC_301 error is tracked against this item.
        if(adFailed) {
            if(this.timedOut) {
                vast = session ;
                adActive = true ;
                PlayerError error = PlayerError.of(VastErrorCode.EC_301);
                error.setDetail("Ad session timeout");
                this.tracker.trackError(this, error);
            }
            return ;
        }

        vast =  session ;
        adLoaded = true ;
        adActive = true ;
        clickable = true ;
        ready = true ; // the ad's media is there to play, as the content's is from the start
        completable = true ;
        this.adId = vast.getAdId();
        mediaUrl = vast.getCompanionUrl();

        adMedia = new PlaybackMedia(vast);
        if (callback != null && callback.uiLayer != null) {
            adMedia.setAdContainer(callback.uiLayer.getOverlay());
        }
        // Only when this item is the current scene does the player reload it and start playback.
        if (callback!=null && callback.isCurrentScene(this)){
            callback.loadCurrentScene();
            if (ready) {
                callback.play(false, true);
            }
        }
    }

    public boolean isReady() {
        return ready ;
    }

    protected boolean canPlay(Renderer renderer){
       return true ;
    }

    /**
     * Starts the renderer once the item is ready; an ad item also needs adLoaded, while content
     * needs only ready.
     */
    public void playIfReady(Renderer renderer){
        if ( ready ) {
            if (type == ItemType.AD) {
                if (adLoaded) {
                    renderer.start();
                }
            }else{
                renderer.start();
            }
        }
    }

    public boolean isLive() {
        if ( type == ItemType.CONTENT && playlist != null) {
            return  playlist.isLive() ;
        }
        return false ;
    }

    @Override
    public void onError(VastError error) {
        // adFailed is set before the player is notified, so a pending timeout and any later
        // onVastAd call both see the failure.
        adFailed = true;
        if (callback != null) {
            callback.onError(null, 0, 0);
        }
    }

    @Override
    public String toString(){
       return this.type+", "+this.playerState+", "+this.ready+", "+this.adFailed ;
    }
}
