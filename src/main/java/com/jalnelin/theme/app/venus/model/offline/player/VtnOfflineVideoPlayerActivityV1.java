/*
 * Offline video player screen that switches the system bars by orientation: landscape enters
 * immersive fullscreen and portrait shows the bars again. The rule is applied once in onCreate for
 * the starting orientation and again on each configuration change.
 */
package com.jalnelin.theme.app.venus.model.offline.player;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.venus.R;

public class VtnOfflineVideoPlayerActivityV1 extends VtnBaseOfflineVideoPlayerActivityV1 {

    private View mContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be found before handleConfigChanges, which sets flags on this view.
        mContentView=findViewById(R.id.vtn_video_player_page_hld);
        handleConfigChanges(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        handleConfigChanges(newConfig);
    }

    private void handleConfigChanges(final Configuration newConfig) {
        VtnLog.d("handleConfigChanges start");
        // Orientations other than landscape and portrait leave the system UI as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            VtnLog.d("handleConfigChanges: ORIENTATION_LANDSCAPE");
            hideVtnSystemUI();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            VtnLog.d("handleConfigChanges: ORIENTATION_PORTRAIT");
            showVtnSystemUI();
        }
    }

    @Override
    protected void hideVtnSystemUI() {
        // From KitKat on, IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide
        // again; older versions only hide them.
        int uiOptions=(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ?
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION /* hide nav bar */
                    | View.SYSTEM_UI_FLAG_FULLSCREEN /* hide status bar */
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) :
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
            mContentView.setSystemUiVisibility(uiOptions);
    }

    private void showVtnSystemUI() {
        // Clearing all flags brings back the status and navigation bars.
        mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
