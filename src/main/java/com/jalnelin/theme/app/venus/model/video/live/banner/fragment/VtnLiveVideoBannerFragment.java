/*
 * Shows one video item at the top of a page, either as an embedded player or as a static live
 * banner. On attach, the hosting activity is kept as widget provider, nav-URL handler and
 * page-metadata provider, for each of those interfaces it implements. onCreateView wraps the
 * inflated layout in a FrameLayout, binds its views into a holder, then reads the provider's
 * widget array and routes each video-type widget. Playable data swaps in a child player fragment.
 * Otherwise the banner is filled with image, texts and badges, plus a touch handler that opens a
 * navigation URL when the finger lifts.
 */
package com.jalnelin.theme.app.venus.model.video.live.banner.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.widget.data.video.VtnVideoDetailsWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppPageMetaDataProvider;
import com.jalnelin.theme.app.venus.model.video.player.fragment.VtnVideoPlayerFragment;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;
import com.jalnelin.theme.app.venus.topnode.activity.VtnBaseAppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnLiveVideoBannerFragment extends Fragment {

    private View mRootView;
    private VtnLiveVideoBannerVH mContentVH;
    private VtnAppPageMetaDataProvider mVtnAppPageMetaDataProvider;
    private VtnNavUrlHandler mVtnNavUrlHandler;
    private VtnWidgetProvider mVtnWidgetProvider;
    private Context mContext;

    private VtnVideoDetailsWidget mVtnVideoDetailsWidget;
    private VtnVideoData mVtnVideoData;

    /**
     * Created in the constructor, so it exists before any lifecycle callback runs; onDestroy
     * clears it.
     */
    private Handler mHandler;

    public VtnLiveVideoBannerFragment() {
        super();
        mHandler = new Handler();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each interface is optional, and its field stays null when the context lacks it; without
        // a widget provider, setupVtnLayout stops early and nothing is bound or rendered.
        mContext = context;
        if (context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) context;
        }
        if (context instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler = (VtnNavUrlHandler) context;
        }
        if (context instanceof VtnAppPageMetaDataProvider) {
            mVtnAppPageMetaDataProvider = (VtnAppPageMetaDataProvider) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, so none runs after the fragment
        // is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The helper sets mRootView before any guard can return, so a view is returned even when
        // binding is skipped.
        createVtnFragmentView(inflater, container);
        return mRootView;
    }

    private void createVtnFragmentView(LayoutInflater inflater, ViewGroup container){
        // The inflated page goes inside this wrapper; container only supplies layout params, which
        // is why attachToRoot is false.
        mRootView = new FrameLayout(getActivity());
        ((FrameLayout)mRootView).addView(
                inflater.inflate(R.layout.vtn_video_live_banner_page, container, false));
        setupVtnLayout();
    }

    private void setupVtnLayout() {
        // Returning here leaves mContentVH null, and both render paths check that field and then
        // do nothing.
        if(null == mRootView){
            return;
        }

        if(null == getActivity()){
            return;
        }

        if(null == mVtnWidgetProvider){
            return;
        }

        mContentVH = new VtnLiveVideoBannerVH();
        // The lookups below search inside vtn_banner_frame, so the layout must contain that id or
        // they throw a NullPointerException.
        mContentVH.vtn_banner_frame = (View) mRootView.findViewById(R.id.vtn_banner_frame);
        mContentVH.vtn_player_frame = (View) mRootView.findViewById(R.id.vtn_player_frame);
        mContentVH.vtn_target_fragment = (View) mRootView.findViewById(R.id.vtn_target_fragment);
        mContentVH.image = mContentVH.vtn_banner_frame.findViewById(R.id.image);
        mContentVH.hld_premium = mContentVH.vtn_banner_frame.findViewById(R.id.hld_premium);
        mContentVH.hld_live = mContentVH.vtn_banner_frame.findViewById(R.id.hld_live);
        mContentVH.hld_player_card = mContentVH.vtn_banner_frame.findViewById(R.id.hld_player_card);
        mContentVH.play_status = mContentVH.vtn_banner_frame.findViewById(R.id.play_status);
        mContentVH.title = mContentVH.vtn_banner_frame.findViewById(R.id.title);
        mContentVH.hld_time = mContentVH.vtn_banner_frame.findViewById(R.id.hld_time);
        mContentVH.time = mContentVH.vtn_banner_frame.findViewById(R.id.time);
        mContentVH.category = mContentVH.vtn_banner_frame.findViewById(R.id.category);

        // Widgets are parsed only after the holder is bound, because loadVideoPlayer and
        // renderLiveVideoBanner need mContentVH.
        updateWidgets();
    }

    //-------------DATA HANDLING FUNCTIONS--------
    private void updateWidgets(){
        // Entries that are not JSON objects come back null from optJSONObject and are skipped by
        // parseWidget.
        JSONArray widgetArray = getWidgets();
        if(null != widgetArray){
            for (int i = 0; i < widgetArray.length(); i++){
                parseWidget(widgetArray.optJSONObject(i));
            }
        }
    }

    /**
     * Protected so a subclass can supply another array; it is reached only after setupVtnLayout
     * has checked that the provider is not null.
     */
    protected JSONArray getWidgets(){
        return mVtnWidgetProvider.getWidgets();
    }

    private void parseWidget(JSONObject json) {
        if(null == json){ return; }
        parseWidget(new VtnWidget(json));
    }

    private void parseWidget(VtnWidget widget) {
        if(null == widget){ return; }

        // The three detail types share one path, and any other type is only logged. Each matching
        // widget replaces the stored video data and renders again, so when there are several, the
        // last one decides what is shown.
        switch (widget.getType()){
            case "LiveVideoDetails":
            case "VideoDetails":
            case "RadioDetails":
                setupVideoDetailsWidget(widget);
                break;
            default:
                VtnLog.trace("UNSUPPORTED WIDGET: "+widget.getType());
                break;
        }
    }

    private void setupVideoDetailsWidget(VtnWidget widget){
        mVtnVideoDetailsWidget = widget.getVtnVideoDetailsWidget();
        mVtnVideoData = mVtnVideoDetailsWidget.getVtnVideoDataObj();
        mVtnVideoData.getVideoKey();
        // This flag alone chooses between the embedded player and the static banner.
        if(mVtnVideoData.canPlayVideoYN()){
            loadVideoPlayer();
        } else {
            renderLiveVideoBanner();
        }
    }

    private void loadVideoPlayer(){
        if(null == mRootView){
            return;
        }

        if(null == getActivity()){
            return;
        }

        if(null == mVtnVideoData){
            return;
        }

        if(null == mContentVH){
            return;
        }

        // The banner frame is hidden before the player is added, so only one of the two frames is
        // visible at a time.
        mContentVH.vtn_banner_frame.setVisibility(View.GONE);
        mContentVH.vtn_player_frame.setVisibility(View.VISIBLE);

        VtnVideoPlayerFragment videoPlayerFragment = new VtnVideoPlayerFragment();

        // Using the child fragment manager ties the player's lifecycle to this fragment. If commit
        // throws IllegalStateException, for example after state has been saved, the error is
        // logged and the player frame stays visible but empty.
        try {
            FragmentManager fragmentManager = getChildFragmentManager();
            if (null != fragmentManager) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(mContentVH.vtn_target_fragment.getId(),
                        videoPlayerFragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.commit();
            }
        } catch(IllegalStateException e) {
            VtnLog.e(e.getLocalizedMessage());
        }
    }

    private void renderLiveVideoBanner(){
        if(null == mRootView){
            return;
        }

        if(null == getActivity()){
            return;
        }

        if(null == mVtnVideoData){
            return;
        }

        if(null == mContentVH){
            return;
        }

        // Only the banner path pins the activity to portrait; the sensor decides between the
        // upright and the flipped portrait.
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // The 640-wide image is the main request, with the default 16x9 drawable as its
        // placeholder. The 150-wide image runs as a thumbnail request and can show first while the
        // larger one loads.
        RequestBuilder<Drawable> requestBuilder = Glide.with(mContext)
                .load(mVtnVideoData.getThumb16x9_w640())
                .placeholder(R.drawable.vtn_card_default_16x9);
        requestBuilder.thumbnail(Glide.with(mContext)
                .load(mVtnVideoData.getThumb16x9_w150()));
        requestBuilder.into(mContentVH.image);

        // The label text is set even when the row is hidden, so it is ready if the view is shown
        // later.
        mContentVH.play_status.setVisibility(mVtnVideoData.isPlayingNowYN() ?
                View.VISIBLE : View.GONE);
        mContentVH.play_status.setText(VtnUtils.formatHTML(mVtnVideoData.labels().playing_now));
        mContentVH.title.setText(VtnUtils.formatHTML(mVtnVideoData.getTitle()));
        // Start and end times are joined with " - ", so the values "10:00" and "11:00" would show
        // as "10:00 - 11:00".
        mContentVH.time.setText(VtnUtils.formatHTML(mVtnVideoData.getVideoStartTimeFormatted()+
                " - "+mVtnVideoData.getVideoEndTimeFormatted()));
        mContentVH.category.setText(VtnUtils.formatHTML(mVtnVideoData.getVideoShowName()));

        mContentVH.hld_premium.setVisibility(mVtnVideoData.isPremiumYN() ?
                View.VISIBLE : View.GONE);

        mContentVH.hld_live.setVisibility(mVtnVideoData.isLiveYN() ?
                View.VISIBLE : View.GONE);

        // The no-op click listener makes the frame clickable. A non-clickable view does not claim
        // the touch on ACTION_DOWN, so without it the ACTION_UP that the touch listener waits for
        // would never arrive.
        mContentVH.vtn_banner_frame.setOnClickListener(getDummyOnClickListener());

        mContentVH.vtn_banner_frame.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Checked in order: upgrade, subscription, rent, login, then the item's own URL,
                // and the first match wins. The first three also request an activity-state
                // refresh, but login does not. Returning false lets the frame's normal click
                // handling run.
                if(mVtnVideoData.canShowUpgradeButtonYN()){
                    reqInvalidateActivity();
                    mVtnNavUrlHandler.triggerNavUrl(mVtnVideoData.canShowUpgradeButton().getNavURL(), null);
                } else if(mVtnVideoData.canShowSubscriptionButtonYN()){
                    reqInvalidateActivity();
                    mVtnNavUrlHandler.triggerNavUrl(mVtnVideoData.canShowSubscriptionButton().getNavURL(), null);
                } else if(mVtnVideoData.canShowRentButtonYN()){
                    reqInvalidateActivity();
                    mVtnNavUrlHandler.triggerNavUrl(mVtnVideoData.canShowRentButton().getNavURL(), null);
                } else if(mVtnVideoData.canShowLoginButtonYN()){
                    mVtnNavUrlHandler.triggerNavUrl(mVtnVideoData.canShowLoginButton().getNavURL(), null);
                } else {
                    mVtnNavUrlHandler.triggerNavUrl(mVtnVideoData.getNavURL(), null);
                }
                return false;
            }
        }));
    }

    /**
     * Asks the base activity to invalidate its state, but only for an authenticated user and only
     * when the context is that activity type; otherwise it does nothing.
     */
    private void reqInvalidateActivity(){
        if(null == getActivity()){
            return;
        }

        if(new VtnUserProfile(mContext).isAuth()) {
            if (mContext instanceof VtnBaseAppCompatActivity) {
                ((VtnBaseAppCompatActivity) mContext).reqVtnInvalidateActivityState();
            }
        }
    }

    /**
     * Forwards only ACTION_UP to the wrapped listener, so each tap navigates once. Every other
     * action returns false and is left to the view's own handling.
     */
    private View.OnTouchListener getTouchUpListener(final View.OnTouchListener mOnTouchListener){
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(null == event){ return false; }
                if(event.getAction() != MotionEvent.ACTION_UP){ return false; }
                return mOnTouchListener.onTouch(v, event);
            }
        };
    }

    /**
     * Empty on purpose; it exists only so that setting it marks the view clickable.
     */
    private View.OnClickListener getDummyOnClickListener() {
        return (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do Nothing
            }
        });
    }
}
