/*
 * Shows a "play next" overlay inside an activity, fills its poster and title from the subclass,
 * and runs a countdown that fills a progress bar before starting the next video. The constructor
 * finds the overlay views in the activity, so the activity's layout must already be set. Callers
 * then use setupUI() and execute(), which can be chained. A click on the loader holder plays the
 * next video at once, and the close button hides the overlay. Both clicks, cancel() and the ticker
 * share one Handler, and clearing it stops any pending tick.
 */
package com.jalnelin.theme.app.venus.model.video.player.v1.lib;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.lib.volley.VtnVolley;
import com.jalnelin.theme.app.venus.R;

public abstract class VtnNextVideoHandler {
    private Activity mActivity;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so ticks
     * and removals run on that thread.
     */
    private Handler mHandler=new Handler();
    private View mView_play_next_video_hld;
    private View mView_next_video_loader_hld;
    private NetworkImageView mView_next_video_poster;
    private TextView mView_next_video_title;
    private ProgressBar mView_next_video_loader;
    private View mView_next_video_close;
    /**
     * Percent already shown on the loader bar, from 0 to at least 100; it is reset each time the
     * ticker starts.
     */
    private float mCurrentProgress=0;
    private float mStep;

    public VtnNextVideoHandler(Activity activity) {
        mActivity = activity;
        mView_play_next_video_hld = mActivity.findViewById(R.id.play_next_video_hld);
        mView_next_video_poster = mActivity.findViewById(R.id.next_video_poster);
        mView_next_video_title = mActivity.findViewById(R.id.next_video_title);
        mView_next_video_loader_hld = mActivity.findViewById(R.id.next_video_loader_hld);
        mView_next_video_loader =  mActivity.findViewById(R.id.next_video_loader);
        mView_next_video_loader.setProgress(0);
        mView_next_video_close= mActivity.findViewById(R.id.next_video_close);
    }

    public VtnNextVideoHandler setupUI() {
        mView_next_video_loader.setProgress(0);
        ImageLoader imageLoader =
                VtnVolley.getInstance(mActivity).getImageLoader();
        mView_next_video_poster.setImageUrl(getBackgroundImageUrl(), imageLoader);
        mView_next_video_title.setText(VtnUtils.formatHTML(getTitle()));
        mView_next_video_loader_hld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears pending ticks first so the countdown cannot also call playNextVideo()
                // after the click has.
                removeCallBacks();
                playNextVideo();
            }
        });
        mView_next_video_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeCallBacks();
                hide();
                onCloseClicked();
            }
        });
        // Returns this handler so execute() can be chained after setup.
        return VtnNextVideoHandler.this;
    }

    private void removeCallBacks() {
        mHandler.removeCallbacksAndMessages(null);
    }

    private void setupTicker(){
        mCurrentProgress = 0;
        // The step is 100 / 40 = 2.5 percent per tick; at one tick every 100 ms the bar fills in
        // 40 ticks, about 4 seconds.
        mStep = 100.0f / Math.max(0.5f,Math.min(200.0f, 40.0f));
        VtnLog.trace("ticker started: "+mCurrentProgress+", step: "+mStep);
        // Drops any earlier countdown so that calling execute() again restarts from zero.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCurrentProgress += Math.max(0.5f,mStep);
                VtnLog.logger("mCurrentProgress: "+mCurrentProgress);
                // The int cast truncates, so 2.5 shows as 2 and 5.0 as 5.
                mView_next_video_loader.setProgress((int) mCurrentProgress);
                // Only one tick is ever queued; clearing before re-posting keeps duplicates from
                // stacking.
                mHandler.removeCallbacksAndMessages(null);
                // Reached on the 40th tick (40 × 2.5 = 100), after which no further tick is
                // posted.
                if(mCurrentProgress>=100){
                     VtnLog.trace("ticker completed: "+mCurrentProgress);
                     playNextVideo();
                }else{
                    mHandler.postDelayed(this, 100);
                }
            }
        }, 100);
    }

    public void hide(){
        mView_play_next_video_hld.setVisibility(View.GONE);
    }

    /**
     * Stops the countdown and hides the overlay without calling onCloseClicked().
     */
    public void cancel() {
        removeCallBacks();
        hide();
    }

    public void execute() {
        mView_play_next_video_hld.setVisibility(View.VISIBLE);
        setupTicker();
    }

    protected abstract void playNextVideo();
    protected abstract String getBackgroundImageUrl();
    protected abstract String getTitle();
    protected abstract void onCloseClicked();
}
