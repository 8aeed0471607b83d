/*
 * Keeps the player's system bars in step with screen orientation: landscape hides the status and
 * navigation bars in sticky immersive mode, and portrait restores them. The same handling runs
 * once in onCreate for the starting orientation and again on every configuration change, each time
 * also calling onResume on the player. It also supplies the hideVtnSystemUI that the base class
 * calls after showing or hiding its overlays.
 */
package com.jalnelin.theme.app.venus.model.video.player.v1;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.venus.R;

abstract class VtnVideoPlayerActivity_v1 extends VtnBaseVideoPlayerActivity_v1 {

    private View   mContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up after super.onCreate has set the layout; both system UI methods depend on this
        // view.
        mContentView = findViewById(R.id.vtn_video_player_page_hld);
        handleConfigChanges(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        handleConfigChanges(newConfig);
    }

    private void handleConfigChanges(Configuration newConfig){
        VtnLog.d("handleConfigChanges start");

        int mOrientation = newConfig.orientation;

        // A square or undefined orientation matches neither branch and leaves the bars unchanged.
        if(mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            VtnLog.d("handleConfigChanges: ORIENTATION_LANDSCAPE");
            hideVtnSystemUI();
        }
        else if(mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            VtnLog.d("handleConfigChanges: ORIENTATION_PORTRAIT");
            showVtnSystemUI();
        }

        // The player gets onResume after every orientation change, not only when the activity
        // resumes.
        if(mPlayer!=null){
            mPlayer.onResume();
        }
    }

    @Override
    protected void hideVtnSystemUI() {
        // In sticky immersive mode a swipe shows the bars briefly before they hide again;
        // LAYOUT_STABLE and LAYOUT_HIDE_NAVIGATION keep the layout from resizing while they come
        // and go.
        mContentView.setSystemUiVisibility(
              View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_LOW_PROFILE
              | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_FULLSCREEN
              | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void showVtnSystemUI() {
        mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

}
