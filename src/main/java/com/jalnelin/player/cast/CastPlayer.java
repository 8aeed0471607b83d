package com.jalnelin.player.cast;

import app.device.Utils;
import app.device.PlayerError;
import app.device.PlayerLog;

import android.content.Context;
import android.os.Handler;

import com.jalnelin.ad.loader.RequestSettings;
import com.jalnelin.ad.loader.VastError;
import com.jalnelin.ad.vast.AdRequester;
import com.jalnelin.ad.vast.VastAd;
import com.jalnelin.ad.vast.VastAdListener;
import com.jalnelin.cast.CastDeviceApi;
import com.jalnelin.cast.core.CastMediaStatus;
import com.jalnelin.cast.api.CastController;
import com.jalnelin.player.controls.PingTracker;
import com.jalnelin.player.controls.PlaybackItem;
import com.jalnelin.player.playlist.Playlist;
import com.jalnelin.player.playlist.PlaylistListener;
import com.jalnelin.player.playlist.PlaylistLoader;
import com.jalnelin.utils.VtnMeta;

import java.util.HashMap;

public class CastPlayer {
    private final Context context;
    private final CastController listener;
    private final String appKey;
    private AdRequester adRequester;
    private CastDeviceApi castDevice;
    private Playlist player;
    private boolean playedPreRoll = false;
    private boolean playedMidRoll = false;
    private HashMap<String, String> adParams;
    private boolean adsEnabled;
    private boolean contentStarted = false;
    private boolean castReady = false;
    private CastMediaStatus castMedia;
    private PlaybackItem currentItem;
    private int mediaDurationSeconds, castPositionSeconds, progressPercent;

    private Handler handler = new Handler();

    public CastPlayer(Context appContext,
                      CastController listener,
                      String appKey,
                      boolean enableAds) {
        new PingTracker();
        this.context = appContext;
        this.listener = listener;
        this.appKey = appKey;
        this.adsEnabled = enableAds;
    }

    private void loadAd(String url) {
        adRequester = new AdRequester(context, new VastAdListener() {
            @Override
            public void onVastAd(VastAd vastAd) {
                if(currentItem != null) {
                    currentItem.contentId = vastAd.getCompanionUrl();
                    currentItem.adLoaded = true;
                }
                castDevice.connectAndPlay(vastAd.getCompanionUrl(), "Advertisement");
            }

            @Override
            public void onError(VastError error) {
                listener.playerStateChanged();
            }
        }, isAdsEnabled());
        RequestSettings settings = new RequestSettings();
        settings.maxWrapperDepth = player.getPlayerSettings().getMaxWrapperDepth();
        adRequester.requestAds(url, settings, adParams);
    }

    private void resetProgress(boolean resetCounter) {
        handler.removeCallbacksAndMessages(null);
        if(resetCounter) pollCastProgress();
    }

    private boolean startContent() {
        if(contentStarted) return false;
        contentStarted = true;
        castDevice.connectAndPlay(player.getMediaUrl(), player.getTitle());
        currentItem = new PlaybackItem();
        currentItem.type = PlaybackItem.ItemType.CONTENT;
        currentItem.playlist = this.player;
        currentItem.contentId = player.getMediaUrl();
        return true;
    }

    private boolean resolveNext() {
        currentItem = null;
        if(!this.castReady) return false;
        if ((playAdOne())) return true;
        if ((startContent())) return true;
        if (playAdTwo()) return true;
        return false;
    }

    private void attachDevice() {
        castDevice = listener.getActiveDevice();
        if(castDevice != null) advance();
    }

    private boolean playAdTwo() {
        if (!playedMidRoll && player.hasPostRoll()) {
            playedMidRoll = true;
            loadAd(player.getPostRoll().getValue());

            currentItem = new PlaybackItem();
            currentItem.type = PlaybackItem.ItemType.AD;
            currentItem.playlist = this.player;
            currentItem.adLoaded = false;
            currentItem.contentId = player.getPostRoll().getValue();
            return true;
        }
        return false;
    }

    private boolean playAdOne() {
        if (!playedPreRoll && player.hasPreRoll()){
            playedPreRoll = true;
            loadAd(player.getPreRoll().getValue());

            currentItem = new PlaybackItem();
            currentItem.type = PlaybackItem.ItemType.AD;
            currentItem.playlist = this.player;
            currentItem.adLoaded = false;
            currentItem.contentId = player.getPreRoll().getValue();
            return true;
        }
        return false;
    }

    private boolean isAdsEnabled() {
        return adsEnabled;
    }

    private void pollCastProgress() {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pollCastProgress();
            }
        }, 2000);

        if(castDevice != null && (castMedia = castDevice.getStats()) != null) {
            PlayerLog.pollLog("CAST_MEDIA_HEAD", castMedia.getDuration()
                    + ", "
                    + castMedia.getPosition());
            PlayerLog.pollLog(currentItem.toString());
            if(currentItem != null) {
                if(castMedia.getDuration() <= 0 || castMedia.getPosition() <= 0
                        || currentItem.contentId == null
                        || !currentItem.contentId.equalsIgnoreCase(castMedia.getContentId())) {
                    PlayerLog.pollLog("Not valid cast media");
                    return;
                }

                PlayerLog.pollLog("Valid cast media: " + currentItem.castValid);
                if (!currentItem.castValid) {
                    currentItem.pingTracker.trackStart(currentItem);
                    currentItem.castValid = true;
                }

                mediaDurationSeconds = (int)Math.max(0, castMedia.getDuration());
                castPositionSeconds = (int)Math.max(0, castMedia.getPosition());

                if(mediaDurationSeconds <=0 || castPositionSeconds <=0 || castPositionSeconds > mediaDurationSeconds) {
                    return;
                }
                try {
                    progressPercent = castPositionSeconds * 100 / mediaDurationSeconds;
                    if (progressPercent <= 100) {
                        currentItem.progressPercent = progressPercent;
                        currentItem.pingTracker.trackQuartiles(progressPercent, currentItem, null);
                        PlayerLog.pollLog("sendProgressTriggers: "
                                + progressPercent
                                + ", " + currentItem.autoPlay
                                + ", " + currentItem.fullscreen
                                + ", " + currentItem.canSkip);
                    }
                    if (progressPercent > 90 && currentItem.canSkip && !currentItem.skipped && (mediaDurationSeconds - castPositionSeconds) < 15)
                        currentItem.pingTracker.trackComplete(currentItem);
                }catch (ArithmeticException ex) {
                }
            }
        }
    }

    public void startCast(String playerUrl, VtnMeta customMeta) {
        VtnMeta meta = customMeta;
        if (meta == null) {
            meta = new VtnMeta();
        }
        if(!Utils.isNetworkAvailable(context)) return;
        meta.meta("app_player_type", "CAST");
        meta.meta("cast_session_reuse", "0");
        meta.meta("appKey", this.appKey);
        new PlaylistLoader(context, playerUrl, meta, new PlaylistListener() {

            @Override
            public void onError(PlayerError error) {
                castReady = true;
                listener.playerStateChanged();
            }

            @Override
            public void onLoaded(Playlist playlist) {
                castReady = true;
                player = playlist;
                attachDevice();
            }
        });
    }

    public boolean advance() {
        boolean status = resolveNext();
        if(castDevice != null) resetProgress(status);
        return status;
    }
}
