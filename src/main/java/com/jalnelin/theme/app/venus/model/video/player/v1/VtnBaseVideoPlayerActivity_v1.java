/*
 * Runs full-screen video playback. onCreate builds the player from the launching Intent's extras,
 * wires a cast handler that pauses local playback once a cast session starts, and sets up the
 * header, skip controls and cast button. The player calls back through VtnPlayerListener and
 * VtnUiController to start or pause on ready, to track whether an ad or the video is playing, and
 * to show or hide the overlays. When auto-play is enabled and an up-next URL was passed, finishing
 * playback resolves that URL through a routing request, launches the routed screen and finishes
 * this one. Lifecycle calls are forwarded to the cast handler and the player.
 */
package com.jalnelin.theme.app.venus.model.video.player.v1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.jalnelin.base.v2.api.routing.GetRoutingHandle;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.player.VtnPlayerListener;
import com.jalnelin.player.VtnVideoInfo;
import com.jalnelin.player.VtnVideoInfoView;
import com.jalnelin.player.VtnVideoPlayer;
import com.jalnelin.player.VtnVideoUiView;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.cast.VtnCastHandler;
import com.jalnelin.theme.app.venus.model.facebook.VtnFacebookUtils;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;
import com.jalnelin.theme.app.venus.model.video.player.v1.lib.VtnNextVideoHandler;
import com.jalnelin.theme.app.venus.topnode.activity.VtnBaseAppCompatActivity;
import com.jalnelin.utils.VtnMeta;
import com.jalnelin.utils.VtnUiController;

import org.json.JSONObject;

abstract class VtnBaseVideoPlayerActivity_v1 extends VtnBaseAppCompatActivity
        implements VtnPlayerListener,
                   VtnUiController{

    /**
     * Protected so the orientation handling in the subclass can call onResume on it.
     */
    protected VtnVideoPlayer        mPlayer;

    /**
     * Runs the delayed network retry for the routing request; its queue is cleared in onDestroy.
     */
    private   Handler               mHandler                    = new Handler();
    private   Context               mContext;
    private   Activity              mActivity;
    private   View                  mVideoPlayerHeader;
    private   View                  mView_vtn_play_controls_hld;
    private   VtnCastHandler        mVtnCastHandler;
    /**
     * True between onResume and onPause; decides whether a routing result launches the next screen
     * or only closes this page.
     */
    private   boolean               mIsPageInActiveState        = false;
    /**
     * Stays null unless setupUpNextVideo passes both of its checks.
     */
    private   VtnNextVideoHandler   mVtnNextVideoHandler;

    private MediaRouteButton mMediaRouteButton;

    /**
     * Set to true just before auto-play starts the routed screen; nothing in this class clears it.
     */
    public static boolean VTN_VIDEO_PLAYER_WAITING_FOR_AUTO_PLAY    = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext    = this;
        mActivity   = this;

		setContentView(R.layout.vtn_video_player_page);


        // Overrides the session-start hook so local playback pauses as soon as casting takes over.
        mVtnCastHandler = new VtnCastHandler(this){
            @Override
            protected void onVtnCastSessionStarted(){
                super.onVtnCastSessionStarted();
                if(VtnBaseVideoPlayerActivity_v1.this.mPlayer!=null){
                    VtnBaseVideoPlayerActivity_v1.this.mPlayer.pause();
                }
            }
        };
        mVtnCastHandler.onCreate();

		mPlayer = findViewById(R.id.video_player);
		mPlayer.buildPlayer(getString(R.string.jalnelin_app_key),VtnVideoUiView.PLAYER_EMBEDDED, VtnVideoInfoView.PLAYER_EMBEDDED, this);
		mPlayer.setUiController(this);
        mVtnCastHandler.setVideoPlayerForCast(mPlayer);
        mPlayer.setVtnCastMediaListener(mVtnCastHandler);

        VtnLog.trace("video key: " +getIntent().getStringExtra("vtn_video_key"));
        VtnUserProfile vtnUserProfile = new
        VtnUserProfile(mContext);


        VtnMeta vtnMeta = new VtnMeta();
        vtnMeta.meta("user_id",                vtnUserProfile.getUserId());
        vtnMeta.meta("device_ad_id",           vtnUserProfile.getAdvertisingId());

        vtnMeta.meta(VtnUtils.getPlayerParamKeyFor4kDetection(),  VtnUtils.getPlayerParamValueFor4kDetection(this));

        // The default is true, so only an explicit false from the builder adds skip_cw.
        if(getIntent().getBooleanExtra("vtn_resume_video",true)==false){
            vtnMeta.meta("skip_cw",Boolean.TRUE);
        }

        mPlayer.addUserParams(vtnMeta);
        // Held paused while the video loads; the cast check below decides whether it starts.
        mPlayer.pause();
        mPlayer.loadVideoByKey(getIntent().getStringExtra("vtn_video_key"));

        VtnFacebookUtils vtnFacebookUtils = new VtnFacebookUtils(mContext);
        vtnFacebookUtils.logViewContentEvent(
                "video",
                String.valueOf(getIntent().getStringExtra("vtn_video_title")),
                String.valueOf(getIntent().getStringExtra("vtn_video_id")));


        // With a connected cast device, the local player stays paused so the video does not play
        // on both screens.
        if((mVtnCastHandler!=null) && (mVtnCastHandler.isConnected()==true)){
            mPlayer.pause();
        }else{
            mPlayer.start();
        }

        // These setup steps look up views in the layout set above, so they must follow
        // setContentView.
        setupUpNextVideo();

        setupPageNavSection();

        setupPlayerExternalControls();

        CastContext.getSharedInstance(this);
        mMediaRouteButton = (MediaRouteButton) findViewById(R.id.media_route_button);
        // Binds the route button in the layout to the cast framework so it can list cast devices.
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mMediaRouteButton);

        CastContext.getSharedInstance(this);

    }

    @Override
    protected void onResume(){
        if(mVtnCastHandler!=null) {
            mVtnCastHandler.onResume();
        }
        super.onResume();

        if(mPlayer!=null){
            mPlayer.onResume();
        }

        // Read by handleRouterModel: only a resumed page launches the next video.
        mIsPageInActiveState = true;
    }

    @Override
    protected void onPause(){
        if(mVtnCastHandler!=null) {
            mVtnCastHandler.onPause();
        }
        super.onPause();

        if(mPlayer!=null){
            mPlayer.onPause();
        }

        // Once paused, a later routing result closes the page without starting the next screen.
        mIsPageInActiveState = false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mPlayer!=null){
            mPlayer.destroy();
        }
        mContext = null;
	    mActivity = null;

        // Drops any pending network retry so it cannot run fetchRoutingData after mContext has
        // been cleared.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Called at the end of both show and hide, so the system bars go hidden again whenever the
     * overlay changes.
     */
    protected abstract void hideVtnSystemUI();

    @Override
    public  void showVtnUiView(){
        if(mVideoPlayerHeader!=null){
            mVideoPlayerHeader.setVisibility(View.VISIBLE);
        }

        // Only suppose to show in video content session
        if((mIsPlayerInVideoSession==true) && (mView_vtn_play_controls_hld!=null)){
            // Live streams never get the skip controls shown.
            if((mPlayer!=null) && (mPlayer.isLiveStreamContent()==false)){
                mView_vtn_play_controls_hld.setVisibility(View.VISIBLE);
            }
        }
        
        hideVtnSystemUI();
    }

    @Override
    public  void hideVtnUiView(){
        if(mVideoPlayerHeader!=null){
            mVideoPlayerHeader.setVisibility(View.GONE);
        }

        // Hidden only during the video session; while an ad plays, the controls are left as they
        // are.
        if((mIsPlayerInVideoSession==true) && (mView_vtn_play_controls_hld!=null)){
            mView_vtn_play_controls_hld.setVisibility(View.GONE);
        }

        hideVtnSystemUI();
    }

    @Override
    public void onVtnVideoReady(VtnVideoInfo videoInfo){
        if (mPlayer != null) {
            // Same start-or-pause rule as in onCreate, applied each time a video becomes ready.
            if((mVtnCastHandler!=null) && (mVtnCastHandler.isConnected()==true)) {
                mPlayer.pause();
            }else{
                mPlayer.start();
            }
        }
    }

    @Override
    public void onVtnVideoPlaybackCompleted(){
        // With auto-play off, or with no handler because no up-next URL was passed, completion
        // does nothing.
        if(VtnBaseApiConfig.isRecommendedVideoAutoPlayEnabled(mActivity)==false){
            return;
        }

        if(mVtnNextVideoHandler!=null){
            mVtnNextVideoHandler.execute();
        }
    }

    /**
     * False until a video event arrives; gates showing and hiding of the skip controls.
     */
    private boolean mIsPlayerInVideoSession = false;

    @Override
    public void onVtnVideoEvent(String eventName){
        VtnLog.trace("video event: "+eventName);
        if(eventName!=null){
            // Matching is by substring and the checks run in order, so a name containing both "ad"
            // and "video" leaves the flag true, and a name with neither leaves it unchanged.
            if(eventName.contains("ad")){
                mIsPlayerInVideoSession = false;
            }
            if(eventName.contains("video")){
                mIsPlayerInVideoSession = true;
            }
        }
    }

    private void setupUpNextVideo(){

        if(VtnBaseApiConfig.isRecommendedVideoAutoPlayEnabled(mActivity)==false){
            return;
        }

        // Both auto-play and a non-empty up-next URL are required; otherwise no handler is
        // created.
        final String mNavURL = getIntent().getStringExtra("vtn_up_nav_url");
        if((mNavURL==null) || ("".equals(mNavURL))){
            return;
        }
        // An earlier handler is cancelled so only one can fire.
        if(mVtnNextVideoHandler!=null){
            mVtnNextVideoHandler.cancel();
        }
        mVtnNextVideoHandler = new VtnNextVideoHandler(mActivity){

            @Override
            protected String getTitle(){
                return getIntent().getStringExtra("vtn_up_next_name");
            }

            @Override
            protected String getBackgroundImageUrl(){
                return getIntent().getStringExtra("vtn_up_next_bg");
            }

            @Override
            protected void playNextVideo(){

                VtnLog.d("playNextVideo: setResult: RESULT_OK");
                // The URL is read again from the Intent; if it is now empty, the up-next view is
                // just hidden.
                final String mNavURL = getIntent().getStringExtra("vtn_up_nav_url");
                if((mNavURL!=null) && (!"".equals(mNavURL))){
                    fetchRoutingData(mNavURL);
                }else{
                    hide();
                }
            }

            @Override
            protected void onCloseClicked(){
                hide();
            }

        };

        mVtnNextVideoHandler.setupUI();
    }

    private void fetchRoutingData(final String mNavURL){
        if(VtnUtils.isNetworkAvailable(mContext)==false){
            // Clearing the queue first keeps at most one retry pending; with no network, this
            // retries every 2000 ms until the network returns or the page is destroyed.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchRoutingData(mNavURL);
                }
            }, 2000);
            return;
        }

        GetRoutingHandle mGetRoutingHandle = new GetRoutingHandle(mContext){

            @Override
            protected void onResult(JSONObject aptResponse) {
                hideVtnLoaderView();
                VtnRouter mVtnRouter = new VtnRouter(aptResponse);
                mVtnRouter.setRouteSourceUrl(mNavURL);
                handleRouterModel(mVtnRouter);
            }

            @Override
            protected void onError() {
                // Request failures go to delayedRetry with this page's handler; a missing network
                // is handled above, before any request is made.
                delayedRetry(VtnBaseVideoPlayerActivity_v1.this.mHandler);
            }

        };

        mGetRoutingHandle.setURL(mNavURL);
        mGetRoutingHandle.fetch();
    }

    private void handleRouterModel(VtnRouter model){
        model.getApiUrl();
        model.getIntentName();

        // With no intent to load, nothing happens and the player stays open.
        Intent intent = model.getIntentToLoad(mContext);
        if(intent!=null){

            // Only a resumed page starts the next screen, but the player finishes either way, so a
            // backgrounded page closes without launching anything.
            if(mIsPageInActiveState==true) {
                VTN_VIDEO_PLAYER_WAITING_FOR_AUTO_PLAY = true;
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("vtn_from_auto_play",true);
                startActivity(intent);
            }
            finish();
        }
    }


    // -----------------------------------------------------------------------------------
    // Video Nav section                                                          --Start
    // -----------------------------------------------------------------------------------

    private void setupPageNavSection(){

        mVideoPlayerHeader = findViewById(R.id.vtn_video_player_head_nav_hld);
        TextView mlabel_nav_title = (TextView) mVideoPlayerHeader.findViewById(R.id.vtn_nav_title);
        mlabel_nav_title.setText(VtnUtils.formatHTML(getIntent().getStringExtra("vtn_video_title")));

        // The click listener does nothing, but it makes the button clickable so the view keeps
        // handling the gesture; the real action runs on touch-down.
        mVideoPlayerHeader.findViewById(R.id.vtn_nav_btn).setOnClickListener(getDummyClickListener());
        // Closes the page on the first touch-down instead of waiting for release.
        mVideoPlayerHeader.findViewById(R.id.vtn_nav_btn).setOnTouchListener(getTouchDownListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                finish();
                return false;
            }
        }));
    }

    /**
     * Wraps a listener so it runs only on ACTION_DOWN; other actions and null events return false
     * and fall through to the view's own handling.
     */
    private View.OnTouchListener getTouchDownListener(final View.OnTouchListener mOnTouchListener){
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if((event!=null) && (event.getAction() == MotionEvent.ACTION_DOWN) && (mOnTouchListener!=null)) {
                    return mOnTouchListener.onTouch(v,event);
                } else {
                    return false;
                }
            }
        };
    }

    private View.OnClickListener getDummyClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VtnLog.trace("Dummy onClick");
            }
        };
    }

    // -----------------------------------------------------------------------------------
    // Video Nav section                                                            --End
    // -----------------------------------------------------------------------------------


    // -----------------------------------------------------------------------------------
    // External Controls section                                                  --Start
    // -----------------------------------------------------------------------------------

    private void setupPlayerExternalControls() {
        mView_vtn_play_controls_hld = findViewById(R.id.vtn_play_controls_hld);

        // The skip amount comes from an integer resource and is shown as text on both labels; a
        // value of 10 shows "10".
        String moveDuration = String.valueOf(mContext.getResources().getInteger(R.integer.vtn_player_moveduration_int));

        ((TextView) mView_vtn_play_controls_hld.findViewById(R.id.label_backward)).setText(moveDuration);
        ((TextView) mView_vtn_play_controls_hld.findViewById(R.id.label_forward)).setText(moveDuration);

        // As in the header, the dummy click listener keeps the view clickable while the touch-down
        // listener does the seek.
        mView_vtn_play_controls_hld.findViewById(R.id.vtn_play_control_move_backward).setOnClickListener(getDummyClickListener());

        mView_vtn_play_controls_hld.findViewById(R.id.vtn_play_control_move_backward)
                .setOnTouchListener(getTouchDownListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if(mPlayer!=null){
                            // Called once per touch-down; holding the finger does not repeat it.
                            mPlayer.moveBackward();
                        }
                        return false;
                    }
                }));

        mView_vtn_play_controls_hld.findViewById(R.id.vtn_play_control_move_forward).setOnClickListener(getDummyClickListener());

        mView_vtn_play_controls_hld.findViewById(R.id.vtn_play_control_move_forward)
                .setOnTouchListener(getTouchDownListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if(mPlayer!=null){
                            // Same single call per touch-down, in the forward direction.
                            mPlayer.moveForward();
                        }
                        return false;
                    }
                }));

    }

    // -----------------------------------------------------------------------------------
    // External Controls section                                                    --End
    // -----------------------------------------------------------------------------------



    private void hideVtnLoaderView(){

    }
}
