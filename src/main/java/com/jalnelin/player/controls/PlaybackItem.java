package com.jalnelin.player.controls;

import android.content.Context;
import android.os.Handler;

import app.device.VtnError;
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

    public ItemType sourceType ;
    public Playlist config ; // content
    public String adId ; // ad
    public PlaybackMedia adInfo ;

    protected int playerState = 0 ;

    public boolean adLoaded = false;
    protected boolean adFailed = false;
    protected boolean ready = false;
    public boolean playing ;
    public boolean completed ;

    protected String adTagUrl ;
    protected HashMap<String, String> adParams ;

    protected VastAd adSession  ;
    private Handler timeoutHandler ;

    private AdRequester adLoader ;
    private ScenePlayer callback ;
    private boolean requested = false ;

    public boolean muted2 = false ;
    public int adCount = 0 ;
    public boolean contentStarted = false ;
    protected boolean loaded ;
    public PingTracker events = new PingTracker() ;
    private boolean timedOut= false;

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
            settings.maxWrapperDepth =  config.getTrackers().getMaxWrapperDepth()  ;

            adLoader.requestAds(adTagUrl, settings,  adParams);
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacksAndMessages(null);
            }

            final long timeout = (config.getTrackers().getAdTimeoutSeconds())*1000;
            if(timeout > 0) {
                PlayerLog.trace("AD REQ. AT "+new Date()+" WILL TIMEOUT AT "+new Date(System.currentTimeMillis() + timeout)) ;
                timeoutHandler = new Handler();
                timeoutHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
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
        if(adFailed) {
            if(this.timedOut) {
                VtnError error = VtnError.withCode(VastErrorCode.EC_301);
                error.setDetail("Ad session timeout");
                this.events.trackError(this, error);
            }
            return ;
        }

        adSession =  session ;
        adLoaded = true ;
        this.adId = adSession.getAdId();

        adInfo = new PlaybackMedia(adSession);
        if (callback != null && callback.uiLayer != null) {
            adInfo.setAdContainer(callback.uiLayer.getOverlay());
        }
        if (callback!=null && callback.isCurrentScene(this)){
            callback.loadCurrentScene();
            if (ready) {
                callback.play(false, true);
            }
        }
    }

    protected boolean canPlay(Renderer renderer){
       return true ;
    }

    public void playIfReady(Renderer renderer){
        if ( ready ) {
            if (sourceType == ItemType.AD) {
                if (adLoaded) {
                    renderer.start();
                }
            }else{
                renderer.start();
            }
        }
    }

    public boolean isLive() {
        if ( sourceType == ItemType.CONTENT && config != null) {
            return  config.isLive() ;
        }
        return false ;
    }

    @Override
    public void onError(VastError error) {
        adFailed = true;
        if (callback != null) {
            callback.onError(null, 0, 0);
        }
    }

    @Override
    public String toString(){
       return this.sourceType+", "+this.playerState+", "+this.ready+", "+this.adFailed ;
    }
}
