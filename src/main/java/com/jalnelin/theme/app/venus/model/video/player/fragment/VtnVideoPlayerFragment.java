/*
 * Hosts an embedded video player inside a fragment and connects it to the surrounding activity.
 * onAttach picks up whichever host interfaces the activity implements and builds a cast handler
 * that pauses local playback when a cast session starts. onCreateView inflates the page, binds its
 * views into a holder, wires the back and seek buttons, builds the player, and feeds each host
 * widget through parseWidget. Details widgets load their video, skipping a reload when the same
 * video key and user id come in again, and may then start playback. Lifecycle calls are forwarded
 * to the cast handler and player, and the player's show and hide callbacks toggle the header and
 * seek controls.
 */
package com.jalnelin.theme.app.venus.model.video.player.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.widget.data.video.VtnVideoDetailsWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.player.VtnPlayerListener;
import com.jalnelin.player.VtnVideoInfo;
import com.jalnelin.player.VtnVideoInfoView;
import com.jalnelin.player.VtnVideoPlayer;
import com.jalnelin.player.VtnVideoUiView;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.callback.VtnCardClickHandler;
import com.jalnelin.theme.app.venus.model.cast.VtnCastHandler;
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppPageMetaDataProvider;
import com.jalnelin.theme.app.venus.model.video.player.callback.VtnAppPlayerFragmentCallback;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;
import com.jalnelin.utils.VtnFullscreenListener;
import com.jalnelin.utils.VtnMeta;
import com.jalnelin.utils.VtnUiController;

import org.json.JSONArray;
import org.json.JSONObject;

//-------------------------------------------------------
public class VtnVideoPlayerFragment extends Fragment
                                    implements VtnPlayerListener,
                                               VtnUiController {

    /**
     * Set in onAttach and used for resources, the user profile and the seek label; it is null
     * before attach.
     */
    private Context mContext;

    private View mRootView;

    /**
     * Created in setupVtnLayout; it stays null if that method returns early, which the orientation
     * handler guards against.
     */
    private VtnVideoPlayerFragmentVH mVH;
    protected VtnVideoPlayer mPlayer;

    /**
     * Starts false and is updated only by onVtnVideoEvent, so the seek controls are not toggled
     * until a "video" event arrives.
     */
    private boolean mIsPlayerInVideoSession;

    private Handler mHandler = new Handler();

    private MediaRouteButton mMediaRouteButton;

    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnCardClickHandler mVtnCardClickHandler;
    private VtnAppPlayerFragmentCallback mVtnAppPlayerFragmentCallback;
    private VtnAppPageMetaDataProvider mVtnAppPageMetaDataProvider;
    private VtnFullscreenListener mVtnFullscreenListener;
    private VtnUiController mPageVtnUiController;
    private VtnCastHandler mVtnCastHandler;

    private VtnVideoDetailsWidget mVtnVideoDetailsWidget;
    private VtnVideoData mVtnVideoData;
    /**
     * Holds "videoKey||userId" for the last video loaded; an equal hash means the load is skipped.
     */
    private String mLastKnownVideoRequestHash;

    //-------------------------------------------------------
    public VtnVideoPlayerFragment() {
        getClass().getSimpleName();
    }

    //-------------------------------------------------------
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

        // Each host interface is optional: when the activity does not implement one, its field
        // stays null and the code that uses it either skips the call or falls back to a default.
        if ( context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = ( VtnWidgetProvider )context;
        }
        if ( context instanceof VtnCardClickHandler) {
            mVtnCardClickHandler = ( VtnCardClickHandler )context;
        }
        if ( context instanceof VtnAppPageMetaDataProvider) {
            mVtnAppPageMetaDataProvider = ( VtnAppPageMetaDataProvider )context;
        }
        if ( context instanceof VtnFullscreenListener) {
            mVtnFullscreenListener = ( VtnFullscreenListener )context;
        }
        if ( context instanceof VtnUiController) {
            mPageVtnUiController = ( VtnUiController )context;
        }
        if ( context instanceof VtnAppPlayerFragmentCallback) {
            mVtnAppPlayerFragmentCallback = ( VtnAppPlayerFragmentCallback )context;
        }

        // The anonymous subclass pauses the local player when casting begins; the player may still
        // be null here if the session starts before the view is built.
        mVtnCastHandler = new VtnCastHandler(context) {
            @Override
            protected void onVtnCastSessionStarted() {
                super.onVtnCastSessionStarted();
                if ( VtnVideoPlayerFragment.this.mPlayer != null ) {
                    VtnVideoPlayerFragment.this.mPlayer.pause();
                }
            }
        };
        mVtnCastHandler.onCreate();
    }

    //-------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //-------------------------------------------------------
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending handler messages are dropped before the player is destroyed, so none of them run
        // against a destroyed player.
        mHandler.removeCallbacksAndMessages(null);
        if ( mPlayer != null ) {
            mPlayer.destroy();
        }
    }

    //-------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        createVtnFragmentView(inflater, container);
        return mRootView;
    }

    //-------------------------------------------------------
    private void createVtnFragmentView(  LayoutInflater inflater,
                                         ViewGroup container) {

        // The inflated page is wrapped in a new FrameLayout that becomes the root; inflating with
        // attachToRoot false means the container only supplies layout params.
        FrameLayout fragmentView = new FrameLayout(getActivity());
        mRootView = fragmentView;
        fragmentView.addView( inflater.inflate(R.layout.vtn_video_player_page, container, false) );
        setupVtnLayout();
    }

    //-------------------------------------------------------
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the header visibility rules for the new orientation.
        setupVtnBackButtonForOrientationChanges(newConfig);
    }

    //-------------------------------------------------------
    private void setupVtnBackButtonForOrientationChanges(Configuration newConfig) {
        if (newConfig == null ) {
            return;
        }
        if (mRootView == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if ( mVH == null ) {
            return;
        }
        // Landscape shows the back button, title and header; portrait hides the back button and
        // either keeps the title and header space (INVISIBLE) or collapses it (GONE). For example,
        // if the host callback returns false, both become GONE.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mVH.mBackBtn.setVisibility(View.VISIBLE);
            mVH.mPlayerTitleView.setVisibility(View.VISIBLE);
            mVH.mPlayerHeaderContentView.setVisibility(View.VISIBLE);
        } else {
            mVH.mBackBtn.setVisibility(View.GONE);
            mVH.mPlayerTitleView.setVisibility( (canShowPlayerHeaderViewInPortrait())? View.INVISIBLE : View.GONE );
            mVH.mPlayerHeaderContentView.setVisibility( (canShowPlayerHeaderViewInPortrait())? View.INVISIBLE : View.GONE );
        }
    }

    //-------------------------------------------------------
    private boolean canShowPlayerHeaderViewInPortrait() {
        if ( mVtnAppPlayerFragmentCallback != null ) {
            return mVtnAppPlayerFragmentCallback.canShowPlayerHeaderViewInPortrait();
        }
        // With no host callback the default is true, so portrait keeps the header space as
        // INVISIBLE.
        return true;
    }

    //-------------------------------------------------------
    private void setupVtnLayout() {
        if (mRootView == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // Without a widget provider nothing is set up, and mPlayer and mVH stay null.
        if (mVtnWidgetProvider == null) {
            return;
        }

        // Cleared so that the first details widget after a view rebuild always loads, even if it
        // repeats the previous video.
        mLastKnownVideoRequestHash = null;

        mPlayer = ( VtnVideoPlayer )mRootView.findViewById(R.id.video_player);

        mVH = new VtnVideoPlayerFragmentVH();

        mVH.mHeadNav = mRootView.findViewById(R.id.vtn_video_player_head_nav_hld);
        mVH.mBackBtn = ( View )mVH.mHeadNav.findViewById(R.id.vtn_nav_btn);
        mVH.mPlayerTitleView = (TextView)mVH.mHeadNav.findViewById( R.id.vtn_nav_title );
        mVH.mPlayerHeaderContentView = mVH.mHeadNav.findViewById( R.id.vtn_video_player_head_content_section );

        if ( getResources() != null) {
            // Applies the current orientation now, because onConfigurationChanged only reports
            // later changes.
            setupVtnBackButtonForOrientationChanges(getResources().getConfiguration());
        }

        mVH.mControl.root = mRootView.findViewById(R.id.vtn_play_controls_hld);
        mVH.mControl.vtn_play_control_move_backward = mVH.mControl.root.findViewById(R.id.vtn_play_control_move_backward);
        mVH.mControl.label_backward = (TextView) mVH.mControl.root.findViewById(R.id.label_backward);
        mVH.mControl.vtn_play_control_move_forward = mVH.mControl.root.findViewById(R.id.vtn_play_control_move_forward);
        mVH.mControl.label_forward = (TextView) mVH.mControl.root.findViewById(R.id.label_forward);

        // Listeners are wired after the views are bound, since setupListeners reads the holder
        // fields assigned just above.
        setupListeners();

        // The player is given this fragment as UI controller and listener and is built before the
        // cast handler is attached. updateWidgets then runs, so any details widget loads into a
        // player that is already built.
        mPlayer.setUiController(this);
        mPlayer.setFullscreenListener(mVtnFullscreenListener);
        mPlayer.buildPlayer(  getString(R.string.jalnelin_app_key),
                              VtnVideoUiView.PLAYER_EMBEDDED,
                              VtnVideoInfoView.PLAYER_EMBEDDED,
                              this);
        mVtnCastHandler.setVideoPlayerForCast( mPlayer ) ;
        mPlayer.setVtnCastMediaListener( mVtnCastHandler );
        updateWidgets();

        // Gets the shared CastContext so it is initialized before the route button is set up with
        // CastButtonFactory.
        CastContext.getSharedInstance( getActivity() ) ; //To initialize....
        mMediaRouteButton = (MediaRouteButton) mRootView.findViewById(R.id.media_route_button);
        CastButtonFactory.setUpMediaRouteButton(getActivity().getApplicationContext(), mMediaRouteButton);
        CastContext.getSharedInstance( getActivity() ) ; //To initialize....
    }

    //-------------------------------------------------------
    private void updateWidgets() {
        // A null array loads nothing; optJSONObject returns null for entries that are not objects,
        // and parseWidget skips those.
        JSONArray widgets = getWidgets();
        if ( widgets != null ) {
            for ( int i = 0; i < widgets.length(); i++ ) {
                JSONObject vtnWidget = widgets.optJSONObject( i );
                parseWidget(vtnWidget);
            }
        }
    }

    //-------------------------------------------------------
    protected JSONArray getWidgets() {
        // Protected so a subclass can supply widgets from elsewhere; the default relies on
        // setupVtnLayout having already checked that the provider is non-null.
        return mVtnWidgetProvider.getWidgets();
    }

    //-------------------------------------------------------
    private void setupListeners() {
        // The click listener is a placeholder, and the action runs through the touch-up wrapper.
        // Forcing sensor portrait then drives the portrait branch of the orientation handler,
        // which hides the back button again. Returning false leaves the touch unconsumed.
        mVH.mBackBtn.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mBackBtn.setOnTouchListener( VtnUtils.getTouchUpListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if ( getActivity() != null ) {
                    getActivity().setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT );
                }
                return false;
            }
        }) );

        setupPlayerExternalControls();
    }

    //-------------------------------------------------------
    private void setupPlayerExternalControls() {
        // The integer resource is shown as the label on both seek buttons; for example, a value of
        // 10 displays "10" on each.
        int moveDuration = mContext.getResources().getInteger(R.integer.vtn_player_moveduration_int);
        String moveDurationSec = String.valueOf( moveDuration );
        mVH.mControl.label_backward.setText(moveDurationSec);
        mVH.mControl.label_forward.setText(moveDurationSec);

        mVH.mControl.vtn_play_control_move_backward.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mControl.vtn_play_control_move_backward.setOnTouchListener(getTouchDownListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if ( mPlayer != null ) {
                    mPlayer.moveBackward();
                }
                return false;
            }
        }));

        mVH.mControl.vtn_play_control_move_forward.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mControl.vtn_play_control_move_forward.setOnTouchListener(getTouchDownListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if ( mPlayer != null ) {
                    mPlayer.moveForward();
                }
                return false;
            }
        }));
    }

    //-------------------------------------------------------
    private View.OnTouchListener getTouchDownListener( final View.OnTouchListener mOnTouchListener ) {
        // Forwards only ACTION_DOWN, so each press seeks once rather than again on move or
        // release; every other action returns false.
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if ( motionEvent != null ) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (mOnTouchListener != null) {
                            return mOnTouchListener.onTouch(view, motionEvent);
                        }
                    }
                }
                return false;
            }
        };
    }

    //-------------------------------------------------------
    private void parseWidget(JSONObject _vtnWidget) {
        if ( _vtnWidget == null ) {
            return;
        }

        // Wraps the raw JSON in a VtnWidget and passes it to the overload that dispatches on type.
        VtnWidget mWidget = new VtnWidget( _vtnWidget );
        parseWidget( mWidget );
    }

    //-------------------------------------------------------
    private void parseWidget(VtnWidget mWidget) {
        if ( mWidget == null ) {
            return;
        }

        // The four details types all take the same path, which loads a video; any other type is
        // only logged.
        switch ( mWidget.getType() ) {
            case "RadioDetails":
            case "MovieDetails":
            case "VideoDetails":
            case "LiveVideoDetails":
                setupVideoDetailsWidget(mWidget);
                break;
            default: {
                VtnLog.trace("UNSUPPORTED WIDGET: " + mWidget.getType());
            }
        }
    }

    //-------------------------------------------------------
    private void setupVideoDetailsWidget( VtnWidget mVtnWidget ) {
        // A later details widget overwrites these fields, so when several are present the last one
        // processed is the one shown.
        mVtnVideoDetailsWidget = mVtnWidget.getVtnVideoDetailsWidget();
        mVtnVideoData          = mVtnVideoDetailsWidget.getVtnVideoDataObj();

        String videoKey = mVtnVideoData.getVideoKey();
        VtnLog.trace("video key: " + videoKey);

        if (mVH.mPlayerTitleView != null) {
            mVH.mPlayerTitleView.setText( VtnUtils.formatHTML( mVtnVideoData.getTitle() ) );
        }

        final VtnUserProfile mUserProfile = new VtnUserProfile( mContext );
        // For example, video key "abc" and user id "42" give "abc||42". If that matches the
        // previous hash, the player keeps its current video instead of reloading it.
        String requestHash = videoKey + "||" + mUserProfile.getUserId();

        VtnMeta params = new VtnMeta();
        params.meta("user_id",    mUserProfile.getUserId());
        params.meta("device_ad_id", mUserProfile.getAdvertisingId());

        params.meta( VtnUtils.getPlayerParamKeyFor4kDetection(),
                     VtnUtils.getPlayerParamValueFor4kDetection(getActivity()));
        params.meta("skip_cw", Boolean.TRUE);

        // The player is paused before the new user params are added and before any load, so the
        // old video does not keep playing while the request changes.
        mPlayer.pause();
        mPlayer.addUserParams( params );
        if (requestHash != null && !requestHash.equals(mLastKnownVideoRequestHash)) {
            mLastKnownVideoRequestHash = requestHash;
            mPlayer.loadVideoByKey(videoKey);
        }

        // While casting is connected, local playback stays paused. Otherwise it starts only if the
        // build-config boolean allows auto start.
        if ( mVtnCastHandler != null && mVtnCastHandler.isConnected() ) {
            mPlayer.pause();
        } else
        if ( getResources().getBoolean( R.bool.vtn_player_auto_start_by_build_config )) {
            mPlayer.start();
        }
    }

    //-------------------------------------------------------
    @Override
    public void onResume() {
        // The cast handler resumes before super.onResume, and the player resumes after it.
        if ( mVtnCastHandler != null ) {
            mVtnCastHandler.onResume();
        }
        super.onResume();
        if ( mPlayer != null ) {
            mPlayer.onResume();
        }
    }

    //-------------------------------------------------------
    @Override
    public void onPause() {
        if ( mVtnCastHandler != null ) {
            mVtnCastHandler.onPause();
        }
        super.onPause();
        // Pause mirrors resume: cast handler first, then super, then the player.
        if ( mPlayer != null ) {
            mPlayer.onPause();
        }
    }

    //-------------------------------------------------------
    @Override
    public void onVtnVideoReady( VtnVideoInfo _mVtnVideoInfo ) {
        // Applies the same start-or-pause decision as setupVideoDetailsWidget once the player
        // reports the video is ready.
        if ( mPlayer != null ) {
            if (mVtnCastHandler != null && mVtnCastHandler.isConnected()) {
                mPlayer.pause();
            } else
            if (getResources().getBoolean(R.bool.vtn_player_auto_start_by_build_config)) {
                mPlayer.start();
            }
        }
    }

    //-------------------------------------------------------
    @Override
    public void onVtnVideoEvent(String name) {
        VtnLog.trace("video event: " + name);
        if ( name != null ) {
            // The two substring checks run in order, so a name containing both "ad" and "video"
            // ends with the flag true, and a name containing neither leaves it unchanged.
            if ( name.contains("ad") ) {
                mIsPlayerInVideoSession = false;
            }
            if ( name.contains("video") ) {
                mIsPlayerInVideoSession = true;
            }
        }
    }

    //-------------------------------------------------------
    @Override
    public void onVtnVideoPlaybackCompleted() {

    }

    //-------------------------------------------------------
    //VtnUiController
    //-------------------------------------------------------
    @Override
    public void showVtnUiView() {
        // Showing the UI also relays the call to the host page. The seek controls appear only
        // during main video that is not a live stream.
        mVH.mHeadNav.setVisibility(View.VISIBLE);
        if ( mPageVtnUiController != null ) {
            mPageVtnUiController.showVtnUiView();
        }
        if ( mIsPlayerInVideoSession ) {
            if ( mVH.mControl.root != null ) {
                if ( mPlayer != null ) {
                    if ( !mPlayer.isLiveStreamContent() ) {
                        mVH.mControl.root.setVisibility( View.VISIBLE );
                    }
                }
            }
        }
    }

    //-------------------------------------------------------
    @Override
    public void hideVtnUiView() {
        mVH.mHeadNav.setVisibility(View.GONE);
        if ( mPageVtnUiController != null ) {
            mPageVtnUiController.hideVtnUiView();
        }
        // Outside a video session the seek controls are left as they are, matching showVtnUiView,
        // which shows them only during a session.
        if ( mIsPlayerInVideoSession ) {
            if ( mVH.mControl.root != null ) {
                mVH.mControl.root.setVisibility( View.GONE );
            }
        }
    }
}
//-------------------------------------------------------
