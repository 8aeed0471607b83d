/*
 * Live video page activity that switches between a portrait layout, with header, footer and
 * comment area, and a landscape fullscreen player with the system bars hidden. Orientation changes
 * and the player's fullscreen toggle both set mIsVtnVideoInFullscreen and re-run
 * updateVtnVideoPageContentUI, which hides or shows the page chrome and swaps the player's 16:9
 * ratio constraint. Comment-box state lives in flags that take effect only when
 * updateVtnCommentBoxUI runs. prefetchVtnPageData can fetch page data before launch and keep it in
 * a static field, which the next fetchPageData call uses once.
 */
package com.jalnelin.theme.app.venus.model.video.live;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.api.routing.VtnBaseRouter;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.compositeList.BaseCompositeListActivityImpl;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;
import com.jalnelin.theme.app.venus.model.video.live.comment.callback.VtnCommentBoxCallback;
import com.jalnelin.utils.VtnFullscreenListener;
import com.jalnelin.utils.VtnUiController;

import org.json.JSONObject;

public class BaseVideoLivePageActivityImpl extends BaseCompositeListActivityImpl
                                           implements VtnFullscreenListener, VtnUiController, VtnCommentBoxCallback {

    /**
     * Set by toggleVtnMinimalUIForCommentBox and reapplied on every return to portrait, because
     * updateVtnVideoPageContentUI makes the header and footer visible again.
     */
    private boolean mShowMinimalUI;
    private boolean mIsVtnVideoInFullscreen;

    private ConstraintLayout mConstraintLayoutMain;
    private View mVideoPageContentHld;
    private View mConstraintLayoutChild;
    private View mContentView;

    private boolean mIsCommentBoxEnable;
    private boolean mIsCommentBoxVisible;
    private VtnVideoLivePageVH mPageContentVH;
    /**
     * Shared by all instances: a successful prefetch writes it, and the first fetchPageData that
     * uses it clears it, so a later page fetches from the network.
     */
    private static JSONObject __PREFETCH_VTN_PAGE_DATA = null;

    @Override
    protected void fetchPageData() {
        // Prefetched data is used once and then cleared, so reloading this page goes through the
        // normal fetch.
        if(__PREFETCH_VTN_PAGE_DATA != null) {
            handlePageDataResponse(__PREFETCH_VTN_PAGE_DATA);
            __PREFETCH_VTN_PAGE_DATA = null;
            return;
        }

        super.fetchPageData();
    }

    /**
     * Fetches the page data that the intent's route points to and runs mCallback when done. Each
     * early exit (no context, no intent, no network, empty route data or a missing API URL) runs
     * the callback, as do the result and error handlers, so the caller can go on in every case. A
     * null callback returns at once without fetching.
     */
    public static void prefetchVtnPageData(Context mContext, Intent intent, Runnable mCallback) {

        if(mCallback == null) { return; }
        if(mContext == null) {
            mCallback.run();
            return;
        }
        if(intent == null) {
            mCallback.run();
            return;
        }

        if(!VtnUtils.isNetworkAvailable(mContext)) {
            VtnLog.trace("PREFETCH", "NO INTERNET AVAILABLE");
            mCallback.run();
            return;
        }

        JSONObject jsonData = VtnRouter.getRouteDataFromActivityIntent(intent);
        if((jsonData != null) && (jsonData.length() == 0)) {
            mCallback.run();
            return;
        }

        final VtnBaseRouter mRouter = new VtnRouter(jsonData);
        VtnLog.trace("PREFETCH", "ROUTE PAGE: " + mRouter.getApiUrl());
        if(mRouter.getApiUrl() == null) {
            mCallback.run();
            return;
        }

        final GetPageData pageDataTask = new GetPageData(mContext) {
            @Override
            protected void onResult(JSONObject result) {
                VtnLog.trace("PREFETCH", "DATA FETCHED");
                __PREFETCH_VTN_PAGE_DATA = result;
                mCallback.run();
            }
            @Override
            protected void onError() {
                VtnLog.trace("PREFETCH", "NETWORK ERROR");
                mCallback.run();
            }
        };

        // The source URL is set on the task before the fetch starts, while the request itself goes
        // to the router's API URL.
        pageDataTask.setURL(VtnRouter.getRouteSourceUrlFromActivityIntent(intent));
        pageDataTask.fetch(mRouter.getApiUrl());
    }

    @Override
    protected View getVtnContentView(ViewGroup viewGroup) {
        return getLayoutInflater().inflate(R.layout.vtn_video_live_page, viewGroup, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        handleConfigChanges(newConfig);
    }

    /**
     * Landscape always means fullscreen and portrait always means the normal layout; any other
     * orientation value leaves the state unchanged.
     */
    private void handleConfigChanges(final Configuration config) {
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIsVtnVideoInFullscreen = true;
            VtnLog.d("handleConfigChanges: ORIENTATION_LANDSCAPE");
            hideVtnSystemUI();
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mIsVtnVideoInFullscreen = false;
            VtnLog.d("handleConfigChanges: ORIENTATION_PORTRAIT");
            showVtnSystemUI();
        }
    }

    protected void hideVtnSystemUI() {
        // mContentView is null until setupVtnView runs, so a configuration change before then
        // updates only the flag.
        if(mContentView != null) {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            // The immersive flag is added only from API 19, where it exists. With it, a touch on
            // the content does not bring the navigation bar back; only an edge swipe does.
            if (Build.VERSION.SDK_INT >= 19) {
                uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
            }
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            updateVtnVideoPageContentUI();
        }
    }

    private void showVtnSystemUI() {
        if(mContentView != null) {
            // SYSTEM_UI_FLAG_VISIBLE clears every flag set in hideVtnSystemUI and restores the
            // status and navigation bars.
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            updateVtnVideoPageContentUI();
        }
    }

    @Override
    protected void setupVtnView() {
        super.setupVtnView();

        mConstraintLayoutMain = (ConstraintLayout) findViewById(R.id.vtn_constraint_layout_player);
        mConstraintLayoutChild = (View) findViewById(R.id.vtn_ratio_vtn_constraint_layout_child);

        mContentView = findViewById(R.id.vtn_player_fragment_wrapper);
        mVideoPageContentHld = (View) findViewById(R.id.vtn_video_page_content_hld);

        // The holder must be filled before updateVtnCommentBoxUI and setupListeners, because both
        // return early while it is null. Both comment flags default to false, so the comment area
        // starts hidden unless they were set earlier.
        mPageContentVH = new VtnVideoLivePageVH();
        mPageContentVH.vtn_page_comment_hld = (View) findViewById(R.id.vtn_page_comment_hld);
        mPageContentVH.vtn_comment_fab = (View) findViewById(R.id.vtn_comment_fab);
        mPageContentVH.vtn_comment_box_hld = (View) findViewById(R.id.vtn_comment_box_hld);

        // SETUP UI
        updateVtnCommentBoxUI();

        // SETUP LISTENERS
        setupListeners();
    }

    private void setupListeners() {

        if(mPageContentVH == null) { return ; }

        mPageContentVH.vtn_comment_fab.setOnClickListener(getDummyOnClickListener());
        mPageContentVH.vtn_comment_fab.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Sets the visible flag and then applies it, since toggleVtnCommentBoxVisibility
                // alone changes no view.
                toggleVtnCommentBoxVisibility(true);
                updateVtnCommentBoxUI();
                return false;
            }
        }));

    }

    /**
     * Forwards only ACTION_UP to the wrapped listener. Other actions and a null event return
     * false, so the view's own touch handling still runs and, with a click listener set, keeps
     * receiving the gesture up to its ACTION_UP.
     */
    private View.OnTouchListener getTouchUpListener(final View.OnTouchListener mOnTouchListener) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean retVal = false;
                if(event == null) { return false; }
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    return mOnTouchListener.onTouch(v, event);
                }
                return retVal;
            }
        };
    }

    /**
     * An empty click listener makes the view clickable, so its own touch handling accepts
     * ACTION_DOWN and the wrapped touch listener later sees ACTION_UP.
     */
    private View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
    }

    private void updateVtnVideoPageContentUI() {

        // mConstraintLayoutChild is set in setupVtnView, so the layout is left untouched before
        // then.
        if(mConstraintLayoutChild == null) { return ; }

        View mPageHeader = getVtnPageHeaderContainer();
        if(mPageHeader != null) {
            mPageHeader.setVisibility((mIsVtnVideoInFullscreen?View.GONE:View.VISIBLE));
        }
        View mPageFooter = getVtnPageFooterContainer();
        if(mPageFooter != null) {
            mPageFooter.setVisibility((mIsVtnVideoInFullscreen?View.GONE:View.VISIBLE));
        }

        View mBottomNavHeader = getVtnPageNavigationView();
        if(mBottomNavHeader != null) {
            mBottomNavHeader.setVisibility((mIsVtnVideoInFullscreen?View.GONE:View.VISIBLE));
        }

        // In ConstraintLayout, "W,16:9" derives the player's width from its height, which fills
        // the landscape screen height. "H,16:9" derives the height from the width for the portrait
        // page.
        ConstraintSet set = new ConstraintSet();
        set.clone(mConstraintLayoutMain);
        set.setDimensionRatio(mConstraintLayoutChild.getId(), (mIsVtnVideoInFullscreen?"W,16:9":"H,16:9"));
        set.applyTo(mConstraintLayoutMain);

        // The header and footer were just made visible again, so any minimal UI chosen for the
        // comment box is reapplied in portrait.
        if(!mIsVtnVideoInFullscreen) {
            if(mShowMinimalUI) {
                toggleVtnMinimalUIForCommentBox(mShowMinimalUI);
            }
        }

    }

    @Override
    public Boolean isVtnVideoInFullscreen() {
        return mIsVtnVideoInFullscreen;
    }

    @Override
    public void toggleVtnFullscreen(boolean isFullScreen) {

        VtnLog.d("toggleVtnFullscreen: " + isFullScreen);

        mIsVtnVideoInFullscreen = isFullScreen;
        if(isFullScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            hideVtnSystemUI();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            showVtnSystemUI();
        }
        updateVtnVideoPageContentUI();

        // When the resource flag is set, the forced orientation is released to the sensor after
        // 4000 ms, so rotating the device can switch fullscreen through onConfigurationChanged
        // again. removeCallbacksAndMessages(null) first drops everything pending on mHandler, so
        // repeated toggles leave only the latest restore.
        if(getResources().getBoolean(R.bool.vtn_player_restore_sensor_orientation_on_toggle)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }, 4000);
        }

    }

    @Override
    public void hideVtnUiView() {
        // System UI is hidden again only in fullscreen; on the portrait page the bars stay as they
        // are.
        if(mIsVtnVideoInFullscreen) {
            hideVtnSystemUI();
        }
    }

    @Override
    public void showVtnUiView() {
    }

    @Override
    public void updateVtnCommentBoxUI() {
        // Applies both flags as they stand. setEnabledVtnCommentBox and
        // toggleVtnCommentBoxVisibility only store values, so callers must call this afterwards
        // for a change to show.
        if(mPageContentVH == null) { return ; }
        mPageContentVH.vtn_page_comment_hld.setVisibility(mIsCommentBoxEnable?View.VISIBLE:View.GONE);
        mPageContentVH.vtn_comment_box_hld.setVisibility(mIsCommentBoxVisible?View.VISIBLE:View.GONE);
    }

    @Override
    public void setEnabledVtnCommentBox(boolean status) {
        mIsCommentBoxEnable = status;
    }

    @Override
    public void toggleVtnCommentBoxVisibility(boolean status) {
        mIsCommentBoxVisible = status;
    }

    @Override
    public void toggleVtnMinimalUIForCommentBox(boolean flag) {

        // The flag is stored even before the views exist or while in fullscreen, so
        // updateVtnVideoPageContentUI can apply it on the next return to portrait.
        mShowMinimalUI = flag;

        if(mConstraintLayoutChild == null) { return ; }

        // Fullscreen already hides the header and footer, so they are left alone there; this
        // method never changes the bottom navigation view.
        if(!mIsVtnVideoInFullscreen) {

            View mPageHeader = getVtnPageHeaderContainer();
            if(mPageHeader != null) {
                mPageHeader.setVisibility((flag?View.GONE:View.VISIBLE));
            }

            View mPageFooter = getVtnPageFooterContainer();
            if(mPageFooter != null) {
                mPageFooter.setVisibility((flag?View.GONE:View.VISIBLE));
            }

        }

    }
}
