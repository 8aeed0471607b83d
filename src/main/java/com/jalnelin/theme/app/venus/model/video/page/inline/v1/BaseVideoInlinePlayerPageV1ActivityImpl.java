/*
 * Hosts an inline video player page inside a ConstraintLayout and switches it between portrait
 * page mode and landscape fullscreen. One flag holds the fullscreen state. The player sets it
 * through toggleVtnFullscreen, and device rotation sets it through onConfigurationChanged. Both
 * paths then hide or show the system bars and call updateVtnVideoPageContentUI. That method hides
 * the header, footer and navigation and rewrites the player's 16:9 ratio constraint. setupVtnView
 * must resolve the views first; until then the bar and layout methods return early.
 */
package com.jalnelin.theme.app.venus.model.video.page.inline.v1;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.compositeList.BaseCompositeListActivityImpl;
import com.jalnelin.theme.app.venus.model.video.player.callback.VtnAppPlayerFragmentCallback;
import com.jalnelin.utils.VtnFullscreenListener;
import com.jalnelin.utils.VtnUiController;

public class BaseVideoInlinePlayerPageV1ActivityImpl extends BaseCompositeListActivityImpl implements VtnFullscreenListener, VtnUiController, VtnAppPlayerFragmentCallback {

    /**
     * The player fragment wrapper. While it is null, hide and show leave the system bars
     * untouched.
     */
    private View mContentView;
    private View mVideoPageContentHld;
    /**
     * Written by both the toggle and the rotation path, and read by the layout update and
     * hideVtnUiView.
     */
    private boolean mIsVtnVideoInFullscreen;

    /**
     * Child whose dimension ratio is rewritten inside mConstraintLayoutMain.
     */
    private View mConstraintLayoutChild;
    private ConstraintLayout mConstraintLayoutMain;

    @Override
    protected View getVtnContentView(ViewGroup viewGroup) {
        return getLayoutInflater().inflate(R.layout.vtn_video_inline_page_v1, viewGroup, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the fullscreen flag in sync when the user rotates the device, not only when the
        // player requests it.
        handleConfigChanges(newConfig);
    }

    private void handleConfigChanges(Configuration newConfig){

        // Any other orientation value leaves the flag and the bars as they are.
        switch (newConfig.orientation) {

            case Configuration.ORIENTATION_LANDSCAPE:
                mIsVtnVideoInFullscreen = true;
                VtnLog.d("handleConfigChanges: ORIENTATION_LANDSCAPE");
                hideVtnSystemUI();
                break;

            case Configuration.ORIENTATION_PORTRAIT:
                mIsVtnVideoInFullscreen = false;
                VtnLog.d("handleConfigChanges: ORIENTATION_PORTRAIT");
                showVtnSystemUI();
                break;

        }
    }

    /**
     * With IMMERSIVE, the bars stay hidden during normal touches and return only on an edge swipe.
     * Without it, on older releases, any touch brings the navigation bar back.
     */
    protected void hideVtnSystemUI() {

        if (mContentView == null) {
            return;
        }

        // Set the IMMERSIVE flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        getWindow().getDecorView().setSystemUiVisibility(
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ?
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE :
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  // hide nav bar
                                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Relays out the page so the header and ratio match the new flag.
        updateVtnVideoPageContentUI();
    }

    private void showVtnSystemUI() {

        if (mContentView == null) {
            return;
        }

        // Zero clears every flag set above, restoring the bars and normal layout.
        getWindow().getDecorView().setSystemUiVisibility(0);
        updateVtnVideoPageContentUI();
    }

    @Override
    protected void setupVtnView() {
        // Looks up the views after the base setup. An id absent from the layout leaves its field
        // null, and the guards below then skip work.
        super.setupVtnView();
        mConstraintLayoutMain = findViewById(R.id.vtn_constraint_layout_player);
        mConstraintLayoutChild = findViewById(R.id.vtn_ratio_vtn_constraint_layout_child);
        mContentView = findViewById(R.id.vtn_player_fragment_wrapper);
        mVideoPageContentHld = findViewById(R.id.vtn_video_page_content_hld);
    }

    private void updateVtnVideoPageContentUI() {

        if(mConstraintLayoutChild == null) {
            return;
        }

        // Header, footer and navigation come from the base class and may each be null.
        View header = getVtnPageHeaderContainer();

        if(header != null) {
            header.setVisibility((mIsVtnVideoInFullscreen) ? View.GONE : View.VISIBLE);
        }

        View footer = getVtnPageFooterContainer();

        if(footer != null) {
            footer.setVisibility((mIsVtnVideoInFullscreen) ? View.GONE : View.VISIBLE);
        }

        View footerNav = getVtnPageNavigationView();

        if(footerNav != null) {
            footerNav.setVisibility((mIsVtnVideoInFullscreen) ? View.GONE : View.VISIBLE);
        }

        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning copies the current constraints, so applying the set changes only the ratio.
        constraintSet.clone(mConstraintLayoutMain);

        constraintSet.setDimensionRatio(
                mConstraintLayoutChild.getId(),
                (mIsVtnVideoInFullscreen == true)? "W,16:9" : "H,16:9");
        constraintSet.applyTo(mConstraintLayoutMain);

    }

    @Override
    public Boolean isVtnVideoInFullscreen() {
        return mIsVtnVideoInFullscreen;
    }

    @Override
    public void toggleVtnFullscreen(boolean enable) {

        VtnLog.logger("Toggle Fullscreen: " + enable);
        // Set before hide or show, because the layout update inside them reads this flag.
        mIsVtnVideoInFullscreen = enable;

        if (enable) {
            // Sensor variants let the device pick either landscape or portrait direction.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            hideVtnSystemUI();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            showVtnSystemUI();
        }

        // Runs even when mContentView is null, where hide and show return before updating.
        updateVtnVideoPageContentUI();

        if(getResources().getBoolean(R.bool.vtn_player_restore_sensor_orientation_on_toggle)) {
            // Hand orientation back to the sensor after a short delay
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Once rotation follows the sensor again, turning the device drives
                    // onConfigurationChanged, which updates the flag.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }, 4000);
        }

    }

    @Override
    public void hideVtnUiView() {
        // Re-hides the bars only in fullscreen, e.g. after an edge swipe revealed them.
        if(mIsVtnVideoInFullscreen == true) {
            hideVtnSystemUI();
        }
    }

    @Override
    public void showVtnUiView() {
        // Do Nothing
    }

    @Override
    public boolean canShowPlayerHeaderViewInPortrait() {
        return false;
    }
}
