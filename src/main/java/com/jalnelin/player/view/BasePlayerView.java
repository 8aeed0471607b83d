/*
 * Hosts video playback inside a RelativeLayout: each constructor creates a PlayerController,
 * inflates the player root layout into this view and installs a cookie manager. A subclass then
 * calls buildPlayerLayout, which gives the controller its app key, a LocalPlayer built from the
 * inflated video views, and controls bound to either caller-supplied UI and info views or inflated
 * fallback ones. The controller is the one shared object, and lifecycle calls are forwarded to it.
 * buildPlayerLayout has to run after construction, because it looks up views that only exist once
 * the root layout is inflated.
 */
package com.jalnelin.player.view;

import app.device.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.jalnelin.player.R;
import com.jalnelin.player.VtnPlayerListener;
import com.jalnelin.player.VtnVideoInfoView;
import com.jalnelin.player.VtnVideoUiView;
import com.jalnelin.player.controls.PlayerController;
import com.jalnelin.player.controls.PlayerControls;

public abstract class BasePlayerView extends RelativeLayout {

    /**
     * Created in every constructor before anything else, so it is never null in the other methods;
     * buildPlayerLayout supplies its app key, listener, player and controls.
     */
    protected PlayerController mVtnVideoPlayerController;

    public BasePlayerView(Context context) {
        super(context);
        initPlayer(context);
    }

    public BasePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayer(context);
    }

    public BasePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPlayer(context);
    }

    /**
     * Shared by all three constructors. The inflate call uses attachToRoot true, so the layout's
     * views become children of this view and the findViewById calls in buildPlayerLayout can reach
     * them. The cookie manager gets the application context rather than this view's context.
     */
    private void initPlayer(Context context) {
        mVtnVideoPlayerController = new PlayerController(context);

        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.vtn_player_root, this, true);
        Utils.installCookieManager(context.getApplicationContext());
    }

    private VtnPlayerListener getPlayerListener() {
        return null;
    }
    /**
     * The controller is set up in a fixed order: app key, listener, player, then controls. A null
     * UI view or info view selects the matching fallback container, and each of the two is decided
     * independently.
     */
    protected void buildPlayerLayout(String appKey, VtnVideoUiView vtnVideoUiView, VtnVideoInfoView vtnVideoInfoView) {

        mVtnVideoPlayerController.setAppKey(appKey);

        View viewHOD              = findViewById(R.id.vtn_player_hld);
        VideoView videoPlayer     = (VideoView) findViewById(R.id.vtn_player);
        View viewLiveHOD          = findViewById(R.id.vtn_live_player_hld);
        VideoView videoLivePlayer = (VideoView) findViewById(R.id.vtn_live_player);
        StyledPlayerView exoPlayer= (StyledPlayerView) findViewById(R.id.vtn_exoplayer);
        // Takes the on-demand VideoView and the live VideoView, each with its holder view, plus
        // the ExoPlayer view. The casts throw ClassCastException if a view of another type sits
        // under one of these ids.
        com.jalnelin.player.playback.LocalPlayer mLocalPlayer =
                new com.jalnelin.player.playback.LocalPlayer(
                        viewHOD,
                        videoPlayer,
                        viewLiveHOD,
                        videoLivePlayer,
                        exoPlayer);
        mVtnVideoPlayerController.setPlayerListener(getPlayerListener());
        mVtnVideoPlayerController.setPlayer(mLocalPlayer);
        // UI/INFO Fallback
        ViewGroup fallback_ui_wrapper   = findViewById(R.id.vtn_player_fallback_ui_container);
        // Emptied before any inflation, so calling buildPlayerLayout again does not stack a second
        // fallback view on top of the first.
        fallback_ui_wrapper.removeAllViews();

        ViewGroup fallback_info_wrapper = findViewById(R.id.vtn_player_fallback_info_container);
        fallback_info_wrapper.removeAllViews();

        // With no caller UI, the wrapper layout is inflated into the container and shown;
        // otherwise the container is hidden so that only the caller's view is visible.
        if(vtnVideoUiView==null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.vtn_videoui_wrapper_view, fallback_ui_wrapper, true);
            fallback_ui_wrapper.setVisibility(View.VISIBLE);
        } else {
            fallback_ui_wrapper.setVisibility(View.GONE);
        }
        if(vtnVideoInfoView==null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.vtn_videoinfo_wrapper_view, fallback_info_wrapper, true);
            fallback_info_wrapper.setVisibility(View.VISIBLE);
        } else {
            fallback_info_wrapper.setVisibility(View.GONE);
        }


        // The third argument is true exactly when the fallback UI is in use. For example, a given
        // UI view with a null info view yields the caller's UI, false and the fallback info
        // container.
        PlayerControls mPlayerControls
                = new PlayerControls(
                        ((vtnVideoUiView==null)? fallback_ui_wrapper : vtnVideoUiView),
                        this,
                        ((vtnVideoUiView==null))? true : false,
                        ((vtnVideoInfoView==null)? fallback_info_wrapper : vtnVideoInfoView));
        mVtnVideoPlayerController.setControls(mPlayerControls);
    }

    /**
     * Does the same as onDetachedFromWindow, so playback also stops when the view leaves its
     * window without destroy being called.
     */
    public void destroy() {
        mVtnVideoPlayerController.stop();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mVtnVideoPlayerController.stop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void onPause()   {
        mVtnVideoPlayerController.pause(true);
        mVtnVideoPlayerController.onStart();
    }

    public void onResume()  {
        mVtnVideoPlayerController.play(false);
        mVtnVideoPlayerController.onStop();
    }
}
