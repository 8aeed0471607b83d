/*
 * Runs the splash screen that decides which screen to open first and keeps the user here until
 * that is known. onCreate picks a request URL: the home page by default, replaced by an http deep
 * link, then by an internal push-notification URL. It then calls fetchConfig, which retries every
 * 2 seconds until there is network and a routing API URL, and then fetchRoutingData, which asks
 * the routing endpoint what to open. handleRouterModel turns that answer into mTargetIntent,
 * prefetching data first for home-type targets. Both the routing path and the splash video
 * callbacks lead to executeSplashTarget, which starts the target once and finishes. All delayed
 * work shares mHandler, so scheduling a retry clears whatever was pending.
 */
package com.jalnelin.theme.app.venus.model.splash;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.segment.analytics.Analytics;
import com.jalnelin.base.mobile.model.bridge.library.segmentAnalytics.VtnLibraryBridgeSegmentAnalytics;
import com.jalnelin.base.mobile.model.fcm.lib.VtnFcmUtils;
import com.jalnelin.base.v2.api.beacon.VtnApiBeaconAppDetails;
import com.jalnelin.base.v2.api.routing.GetRoutingHandle;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.fcm.VtnFcmData;
import com.jalnelin.base.v2.serverconfig.VtnServerConfig;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.activity.BaseOfflineLandingPage;
import com.jalnelin.theme.app.venus.model.download.VtnDownloadUtils;
import com.jalnelin.theme.app.venus.model.home.BaseHomeActivityImpl;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;
import com.jalnelin.theme.app.venus.model.video.live.BaseVideoLivePageActivityImpl;
import com.jalnelin.theme.app.venus.topnode.activity.VtnBaseAppCompatActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public abstract class BaseSplashActivityImpl extends VtnBaseAppCompatActivity {

    private VtnLibraryBridgeSegmentAnalytics mVtnLibraryBridgeSegmentAnalytics;

    private VideoView mPlayer;
    private View mVideoHolder;
    private TextView mLoaderMsg;
    private View hld_form_loader;

    /**
     * Created while the activity is constructed, so it posts to that thread's looper. It carries
     * every 2-second retry and the 30-second prefetch fallback, and onDestroy clears it.
     */
    private Handler mHandler = new Handler();
    private Context mContext;

    /**
     * URL sent to the routing endpoint. fetchRoutingData refills it with the home page URL if it
     * is null or empty.
     */
    private String mReqUrl;

    /**
     * Stays null until routing, and any prefetch, is done. executeSplashTarget ignores calls while
     * it is null, so a video that ends early cannot navigate.
     */
    private Intent mTargetIntent;

    /**
     * True only when both the video player flag and the wait-for-complete flag are on.
     * handleSplashTarget then leaves navigation to the video callbacks.
     */
    private boolean mWaitForVideoPlaybackComplete = false;
    /**
     * Set by video completion, by video error and by onPause.
     */
    private boolean mSplashVideoPlaybackCompleted = false;

    /**
     * Routing and video completion can both reach executeSplashTarget, and this flag lets only the
     * first call start the target.
     */
    private boolean mIsSplashTargetExecuted = false;
    private VtnFcmData mVtnFcmData;

    /**
     * The prefetch callback can run twice, once from the prefetch and once from the 30-second
     * fallback. This flag makes the second run a logged no-op.
     */
    private boolean mIsPrefetchHandled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        VtnLog.trace("SPLASH_ACTIVITY", "APP_VERSION: "+getString(R.string.vtn_app_version));
        VtnLog.trace("FCM TOKEN", new VtnUserProfile(mContext).getPushNotificationToken());
        (new VtnFcmUtils(this)).checkForPushNotificationTokenUpdate();

        checkAndStartSegmentAnalytics();

        setContentView(R.layout.vtn_splash_screen);

        mLoaderMsg = findViewById(R.id.vtn_loader_msg);
        hld_form_loader = findViewById(R.id.hld_form_loader);
        // With no network the retry message is shown at once. fetchConfig keeps retrying until the
        // connection returns.
        if(!VtnUtils.isNetworkAvailable(this)){
            updateLoaderMsgForNoInternet();
        }else {
            updateLoaderMsg(null);
        }

        mVideoHolder = findViewById(R.id.vtn_splash_video_hld);
        mPlayer = findViewById(R.id.vtn_splash_video);

        mReqUrl = VtnServerConfig.getHomePageURL(mContext);
        Intent intent = getIntent();
        if(intent != null){
            String action = intent.getAction();
            Uri data = intent.getData();
            VtnLog.trace("SPLASH_ACTIVITY", "action: "+action);
            VtnLog.trace("SPLASH_ACTIVITY", "data: "+data);
            if (data != null) {
                String url = String.valueOf(data);
                // toLowerCase plus startsWith("http") accepts both http and https links in any
                // letter case. Other schemes keep the home page URL.
                if (url != null && url.toLowerCase().startsWith("http")) {
                   mReqUrl = url;
                }
            }

            // Parsed after the deep link, so a valid internal notification URL overrides it.
            // External notification URLs leave mReqUrl unchanged and are opened later by
            // executeSplashTarget.
            mVtnFcmData = new VtnFcmData(this, intent);
            if(mVtnFcmData.isValid()){
                VtnLog.trace("SPLASH_ACTIVITY", "getUrl: "+mVtnFcmData.getUrl());
                VtnLog.trace("SPLASH_ACTIVITY", "getUrlType: "+mVtnFcmData.getUrlType());
                VtnLog.trace("SPLASH_ACTIVITY", "isInternalURL: "+mVtnFcmData.isInternalURL());
                VtnLog.trace("SPLASH_ACTIVITY", "getTitle: "+mVtnFcmData.getTitle());
                VtnLog.trace("SPLASH_ACTIVITY", "getMessage: "+mVtnFcmData.getMessage());
                if (mVtnFcmData.isInternalURL()) {
                    mReqUrl = mVtnFcmData.getUrl();
                }
            }
        }

        final VtnUserProfile mVtnUserProfile = new VtnUserProfile(this);
        // Offline shortcut: with no network and at least one downloaded video, routing is skipped
        // and the offline landing page opens.
        if(!VtnUtils.isNetworkAvailable(mContext) && VtnDownloadUtils.getOfflineVideoList(mContext).size()>0){
            startActivity(BaseOfflineLandingPage.getVtnIntent(mContext));
            finish();
        }else if (mVtnUserProfile.getGuestId() > 0) {
            fetchConfig();
        } else {
            mVtnUserProfile.prepareDeviceId(new Runnable() {
                @Override
                public void run() {
                    fetchConfig();
                }
            });
        }
        printHashKey(this);
        // The video starts while the config request is still running, so playback and routing
        // proceed in parallel.
        checkAndPlayVideo();
    }

    private void checkAndStartSegmentAnalytics(){
        mVtnLibraryBridgeSegmentAnalytics = new VtnLibraryBridgeSegmentAnalytics(mContext);
        if(mVtnLibraryBridgeSegmentAnalytics.isAvailable()){
            // Builds the Segment client with the write key from resources, tracking lifecycle
            // events and screen views, and installs it as the singleton. This happens only when
            // the bridge reports the library available.
            Analytics analytics = new Analytics
                                        .Builder(mContext, getResources().getString(R.string.vtn_segment_analytics_key))
                                        .trackApplicationLifecycleEvents()
                                        .recordScreenViews()
                                        .build();
            Analytics.setSingletonInstance(analytics);
        }
    }

    /**
     * Logs, under the label FB Hash Key, the Base64 of the "SHA" digest of each signing
     * certificate. Any failure is only logged.
     */
    private void printHashKey(Context context) {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = new String(Base64.encode(md.digest(), 0));
                VtnLog.trace("SPLASH_ACTIVITY", "FB Hash Key: " + keyHash);
            }
        } catch (NoSuchAlgorithmException e) {
            VtnLog.e("SPLASH_ACTIVITY", "printHashKey(): " + e.getMessage());
        } catch (Exception e) {
            VtnLog.e("SPLASH_ACTIVITY", "printHashKey(): " + e);
        }
    }

    /**
     * A null message clears the text and hides the view, for example updateLoaderMsg(null) gives
     * an empty, GONE label. When the video player is enabled, the loader holder follows the same
     * visibility.
     */
    private void updateLoaderMsg(String msg){
        if(mLoaderMsg!=null){
            mLoaderMsg.setText(msg!=null?msg:"");
            mLoaderMsg.setVisibility((msg!=null?View.VISIBLE:View.GONE));
            if(getResources().getBoolean(R.bool.vtn_splash_video_player)) {
                hld_form_loader.setVisibility((msg == null ? View.GONE : View.VISIBLE));
            }
        }
    }

    private void updateLoaderMsgForNoInternet(){
        updateLoaderMsg(getString(R.string.vstr_no_data_connection_available_retrying));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending retries and the prefetch fallback, so none of them runs against a
        // destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Counts a pause as the end of playback. A routing result that arrives later is then not
        // held back waiting for a video that stopped.
        mSplashVideoPlaybackCompleted = true;
    }


    private void fetchConfig(){
        if(!VtnUtils.isNetworkAvailable(this)){
            updateLoaderMsgForNoInternet();
            // Clearing before posting keeps at most one retry pending on mHandler.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchConfig();
                }
            }, 2000);
        }else {
            updateLoaderMsg(null);
            VtnBaseApiConfig.getConfig(mContext, new VtnBaseApiConfig.OnBaseApiConfig() {
                @Override
                public void onConfig(VtnBaseApiConfig obj) {
                    String url = VtnServerConfig.getRoutingApiURL(mContext);
                    // A null routing URL means the config has not provided one yet, so the same
                    // config step is retried after 2 seconds.
                    if (url == null) {
                        VtnLog.trace("SPLASH_ACTIVITY", "NO CACHE CONFIG AVAILABLE. RETRYING NOW...");
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fetchConfig();
                            }
                        }, 2000);
                    } else {
                        fetchRoutingData();
                    }
                }
            });
        }
    }

    private void fetchRoutingData(){
        if(!VtnUtils.isNetworkAvailable(this)){
            updateLoaderMsgForNoInternet();
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchRoutingData();
                }
            }, 2000);
        }else {
            updateLoaderMsg(null);
            if (mReqUrl == null || "".equals(mReqUrl)) {
                mReqUrl = VtnServerConfig.getHomePageURL(mContext);
            }

            // onResult wraps the JSON in a VtnRouter tagged with the URL that was requested and
            // passes it on. onError hands the shared handler to delayedRetry.
            GetRoutingHandle mGetRoutingHandle = new GetRoutingHandle(mContext) {
                @Override
                protected void onResult(JSONObject jsonObj) {
                    VtnRouter mVtnRouter = new VtnRouter(jsonObj);
                    mVtnRouter.setRouteSourceUrl(mReqUrl);
                    handleRouterModel(mVtnRouter);
                }

                @Override
                protected void onError() {
                    delayedRetry(mHandler);
                }
            };
            mGetRoutingHandle.setURL(mReqUrl);
            mGetRoutingHandle.fetch();
        }
    }

    private void handleRouterModel(VtnRouter router){
        // The beacon request is sent on every routing result, before and independently of
        // navigation.
        VtnApiBeaconAppDetails mVtnApiBeaconAppDetails = new VtnApiBeaconAppDetails(this);
        String notifiyUrl = VtnBaseApiConfig.getNotificationTrackURL(mContext);
        mVtnApiBeaconAppDetails.fetch(notifiyUrl);

        final Intent mLocalTargetIntent = router.getIntentToLoad(mContext);
        // Only home-type targets are prefetched before opening. Every other target opens as soon
        // as the splash rules allow.
        if ("HOME".equals(router.getIntentName()) || "HOME_LIVE_PAGE".equals(router.getIntentName())) {
            VtnLog.trace("PREFETCH", "REQUESTED");
            mIsPrefetchHandled = false;
            // The first run stores the intent, cancels pending handler work (including the
            // 30-second fallback) and proceeds. Later runs are only logged.
            Runnable onHomeDataPrepare = new Runnable() {
                @Override
                public void run() {
                    if (!mIsPrefetchHandled) {
                        mTargetIntent = mLocalTargetIntent;
                        mHandler.removeCallbacksAndMessages(null);
                        VtnLog.trace("PREFETCH", "DATA READY");
                        mIsPrefetchHandled = true;
                        handleSplashTarget();
                    } else {
                        VtnLog.trace("PREFETCH", "DUPLICATE TRIGGER");
                    }
                }
            };

            // Only HOME and HOME_LIVE_PAGE reach this switch, so the default branch shares the
            // HOME prefetch.
            switch (router.getIntentName()) {
                case "HOME_LIVE_PAGE":
                    BaseVideoLivePageActivityImpl.prefetchVtnPageData(mContext, mLocalTargetIntent, onHomeDataPrepare);
                    break;
                case "HOME":
                default:
                    BaseHomeActivityImpl.prefetchVtnHomeData(mContext, mLocalTargetIntent, onHomeDataPrepare);
                    break;
            }
            // Fall back to the target screen if the prefetch does not report back in time
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(onHomeDataPrepare, 30000);
        } else {
            mTargetIntent = mLocalTargetIntent;
            handleSplashTarget();
        }
    }

    /**
     * Example: with wait on and the video still playing, nothing happens here. When the video
     * later completes, executeSplashTarget runs with the stored mTargetIntent.
     */
    private void handleSplashTarget(){
        if (mWaitForVideoPlaybackComplete) {
            if (mSplashVideoPlaybackCompleted) {
                executeSplashTarget();
            }
        }else {
            executeSplashTarget();
        }
    }

    private void executeSplashTarget() {
        // A null target means routing has not finished. A video callback arriving here does
        // nothing, and routing navigates later.
        if (mTargetIntent != null) {
            if (mIsSplashTargetExecuted) {
                VtnLog.trace("DUPLICATE: SPLASH TARGET REQUEST");
                return;
            }
            mIsSplashTargetExecuted = true;
            startActivity(mTargetIntent);
            // An external notification URL is started after the target screen, then the splash
            // finishes.
            if(mVtnFcmData != null && mVtnFcmData.isValid() && !mVtnFcmData.isInternalURL()){
                Intent externalUrlIntent = mVtnFcmData.getExternalUrlIntent();
                if(externalUrlIntent!=null) {
                    startActivity(externalUrlIntent);
                }
            }
            finish();
        }
    }

    /**
     * Reached on completion and on error. It navigates only if routing has already set
     * mTargetIntent.
     */
    private void onVtnSplashScreenVideoPlaybackCompleted(){
        mSplashVideoPlaybackCompleted = true;
        executeSplashTarget();
        checkForVideoSplashFallback();
    }

    /**
     * Hides the video holder to reveal the poster only when the player is on, looping is off,
     * playback is done and poster fallback is enabled.
     */
    private void checkForVideoSplashFallback(){
        if(getResources().getBoolean(R.bool.vtn_splash_video_player)) {
            if(!getResources().getBoolean(R.bool.vtn_splash_video_loop)) {
                if (mSplashVideoPlaybackCompleted) {
                    if(getResources().getBoolean(R.bool.vtn_splash_video_fallback_to_poster)) {
                        mVideoHolder.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    private void checkAndPlayVideo() {
        if (getResources().getBoolean(R.bool.vtn_splash_video_player)) {
            mVideoHolder.setVisibility(View.VISIBLE);

            // Setting the wait flag here, after routing has started, means a routing result that
            // arrives before this line is not held back.
            if(getResources().getBoolean(R.bool.vtn_splash_video_wait_for_complete)) mWaitForVideoPlaybackComplete = true;
            // Builds an android.resource URI to the bundled raw video of this package.
            String uriPath = "android.resource://" + getPackageName() + "/"+R.raw.splash_video_asset;
            mPlayer.setOnCompletionListener(getVtnVideoCompletionListener());
            mPlayer.setOnErrorListener(getVtnVideoErrorListener());
            mPlayer.setVideoURI(Uri.parse(uriPath));
            mPlayer.start();
        }else{
            mVideoHolder.setVisibility(View.INVISIBLE);
        }
    }

    private MediaPlayer.OnErrorListener getVtnVideoErrorListener(){
        return new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                onVtnSplashScreenVideoPlaybackCompleted();
                return true;
            }
        };
    }

    private MediaPlayer.OnCompletionListener getVtnVideoCompletionListener(){
        return new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // When looping, playback restarts from 0 but completion is still reported.
                // Navigation therefore is not blocked after the first pass, and the fallback check
                // keeps the video visible.
                if(getResources().getBoolean(R.bool.vtn_splash_video_loop)) {
                    mPlayer.seekTo(0);
                    mPlayer.start();
                }
                onVtnSplashScreenVideoPlaybackCompleted();
            }
        };
    }

}
