/*
 * Abstract controller that binds on-screen playback controls to an offline media player.
 * setupPlayer must run first: it stores the player, looks up the views, installs the touch
 * listeners and registers itself for the player's prepared, completion and error callbacks. Once
 * resumed, a one-second poll loop keeps the play/pause buttons, seek bar and timer in step with
 * the player. A separate handler hides the controls two seconds after most interactions.
 * Subclasses decide how controls are actually shown or hidden through toggleUI. The video size and
 * the constraint layouts can arrive in any order, and the aspect ratio is applied once both are
 * present.
 */
package com.jalnelin.theme.app.venus.model.offline.player.view;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.jalnelin.app.view.VtnAbsFontIcon;
import com.jalnelin.app.view.VtnFontIcon;
import com.jalnelin.base.v2.model.node.download.hls.VtnNodeDownloadSubtitle;
import com.jalnelin.base.v2.model.node.offline.VtnNodeOfflineVideo;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.offline.player.VtnAbsOfflineMediaPlayer;

import java.util.List;

public abstract class VtnOfflinePlayerUI implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    private Context mContext;
    /**
     * Drives the repeating poll in pollPlayer; mAutoHideHandler below only carries the delayed
     * hide. onPause clears both.
     */
    private Handler mHandler = new Handler();
    private Handler mAutoHideHandler = new Handler();

    private View mRootView;
    private View mConstraintLayoutChild;
    private ConstraintLayout mConstraintLayoutMain;
    private View mLoader;
    private View mPlayPauseBtnHld;
    private View mBtnPlay;
    private View mBtnPause;
    private View mBtnSettings;
    private View mViewMoveBackward;
    private View mViewMoveForward;
    /**
     * Requested play state. It is set true by setupPlayer and the play button, set false by the
     * pause button and onPause, and read through isInPlayState.
     */
    private boolean mPlay = false;
    private View mShowUIHld;
    private View mHideUIHld;

    private SeekBar mSeekBar;
    private TextView mTimerText;
    private TextView subtitle_text;
    private View vtn_subtitle_hld;

    private VtnAbsOfflineMediaPlayer mPlayer;
    /**
     * These three hold the values from the last updateSeekBar call, each clamped to at least zero.
     */
    private int mDuration;
    private int mCurrentPosition;
    private int mBufferPercentage;

    private VtnNodeOfflineVideo mVtnNodeOfflineVideo;

    /**
     * Kept so the ratio can be applied later if setupPlayerControlUI runs after the size is known.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;


    public VtnOfflinePlayerUI(Context mContext,
                              Activity mActivity) {
        this.mContext = mContext;
    }

    public void onResume() {

        if(mPlayer == null) {
            return;
        }

        pollPlayer();
    }


    public void onPause() {
        mPlay = false;

        if(mPlayer == null) {
            return;
        }

        // Refreshes the controls once. The next line then cancels the poll that this call has just
        // queued, so the loop stops until onResume restarts it.
        pollPlayer();

        mHandler.removeCallbacksAndMessages(null);
        mAutoHideHandler.removeCallbacksAndMessages(null);
    }

    public void setupPlayer(VtnAbsOfflineMediaPlayer mPlayer,
                            View rootView) {

        this.mPlayer= mPlayer;
        this.mRootView= rootView;
        mPlay = true;
        // Views must be looked up before the player callbacks are registered, because each of
        // those callbacks touches the loader and the control holders.
        setupUIViews();
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnPreparedListener(this);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        toggleLoader(false);
        hideUI();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        toggleLoader(false);
        showUI();
        // Rewinds to the start and stays paused, so the visible controls offer a replay from the
        // beginning.
        if(mPlayer != null){
            mPlayer.pause();
            mPlayer.seekTo(0);
            mPlayer.pause();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        toggleLoader(false);
        showUI();
        // Returning true marks the error as handled, so the framework does not go on to call
        // onCompletion.
        return true;
    }

    //---------------------- UI ----------------------

    private void setupUIViews() {
        mLoader = mRootView.findViewById(R.id.loader);
        mShowUIHld = mRootView.findViewById(R.id.vtn_ui_show_hld);
        mHideUIHld = mRootView.findViewById(R.id.vtn_ui_hide_hld);
        mPlayPauseBtnHld = mRootView.findViewById(R.id.btn_play_pause_hld);
        mBtnPlay = mRootView.findViewById(R.id.btn_play);
        VtnFontIcon btn_icon_play = (VtnFontIcon) mRootView.findViewById(R.id.btn_icon_play);
        mBtnPause = mRootView.findViewById(R.id.btn_pause);
        VtnFontIcon btn_icon_pause = (VtnFontIcon) mRootView.findViewById(R.id.btn_icon_pause);

        View vtn_play_controls_hld = mRootView.findViewById(R.id.vtn_play_controls_hld);
        vtn_play_controls_hld.setVisibility(View.VISIBLE);

        mViewMoveBackward = mRootView.findViewById(R.id.vtn_play_control_move_backward);
        TextView label_backward = (TextView) mRootView.findViewById(R.id.label_backward);
        mViewMoveForward = mRootView.findViewById(R.id.vtn_play_control_move_forward);
        TextView label_forward = (TextView) mRootView.findViewById(R.id.label_forward);

        mTimerText = (TextView) mRootView.findViewById(R.id.vtn_timer_text);
        mSeekBar = (SeekBar) mRootView.findViewById(R.id.vtn_seek_bar);

        mBtnSettings = mRootView.findViewById(R.id.btn_settings);
        // Stays hidden until updateUIState finds at least one subtitle.
        mBtnSettings.setVisibility(View.GONE);

        vtn_subtitle_hld = mRootView.findViewById(R.id.vtn_subtitle_hld);
        subtitle_text = (TextView) mRootView.findViewById(R.id.subtitle_text);

        btn_icon_play.setFontType(mContext, VtnAbsFontIcon.FONT.JALNELIN_PLAYER_SDK);
        btn_icon_pause.setFontType(mContext, VtnAbsFontIcon.FONT.JALNELIN_PLAYER_SDK);

        // The integer resource gives the seek step in seconds. It is shown on both skip labels and
        // also scales the jump in movePlayHeadByDirection.
        String seek_sec = String.valueOf(mContext.getResources().getInteger(R.integer.vtn_player_moveduration_int));
        label_backward.setText(seek_sec);
        label_forward.setText(seek_sec);

        // The loader stays visible until onPrepared, onCompletion or onError hides it.
        toggleLoader(true);

        setupListeners();
    }

    private void setupListeners() {

        // The empty click listener makes the view clickable, so it keeps receiving the gesture
        // through ACTION_UP. The wrapped touch listener returns false, which leaves normal click
        // handling in place.
        mShowUIHld.setOnClickListener(getDummyOnClickListener());
        mShowUIHld.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showUI();
                // The auto-hide timer is started only while playing, so paused controls stay on
                // screen.
                if(mPlayer.isPlaying()) {
                    autoHideUI();
                }
                return false;
            }
        }));

        mHideUIHld.setOnClickListener(getDummyOnClickListener());
        mHideUIHld.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideUI();
                return false;
            }
        }));

        mBtnPlay.setOnClickListener(getDummyOnClickListener());
        mBtnPlay.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mPlayer != null) {
                    mPlay = true;
                    mPlayer.start();
                    hideUI();
                }
                return false;
            }
        }));


        mBtnPause.setOnClickListener(getDummyOnClickListener());
        mBtnPause.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mPlayer != null) {
                    mPlay = false;
                    mPlayer.pause();
                    showUI();
                }
                return false;
            }
        }));


        mViewMoveBackward.setOnClickListener(getDummyOnClickListener());
        mViewMoveBackward.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mPlayer != null) {
                    movePlayHeadByDirection(-1);
                    autoHideUI();
                }
                return false;
            }
        }));


        mViewMoveForward.setOnClickListener(getDummyOnClickListener());
        mViewMoveForward.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mPlayer != null) {
                    movePlayHeadByDirection(1);
                    autoHideUI();
                }
                return false;
            }
        }));


        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Acts only on user drags. The bar's max is the duration in milliseconds, so
                // progress is a position in milliseconds and must be strictly less than the
                // duration.
                if(fromUser && mPlayer != null && mPlayer.getDuration() > (progress)) {
                    VtnLog.trace("onProgressChanged: "+ progress);
                    mPlayer.seekTo(progress);
                    autoHideUI();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mBtnSettings.setOnClickListener(getDummyOnClickListener());
        mBtnSettings.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mPlayer != null) {
                    mPlayer.reqSubtitleToggle();
                }
                return false;
            }
        }));
    }

    /**
     * Moves by one step in the given direction, clamped to the range from zero up to 10 ms before
     * the end. For example, with a 10 s step, position 5000 and duration 60000, going backward
     * gives -5000, which becomes 0. Going forward from 55000 gives 65000, which is clamped to
     * 59990. Direction 0 rewinds to the start.
     */
    private void movePlayHeadByDirection(int direction) {


        if(direction != 0) {
            final int curr_duration = mPlayer.getCurrentPosition();
            final int duration = mPlayer.getDuration();
            int new_duration = curr_duration + (direction * 1000 * mContext.getResources().getInteger(R.integer.vtn_player_moveduration_int));
            // Math.max keeps the upper bound at zero or more when the duration is under 10 ms or
            // negative.
            new_duration = Math.min(new_duration, Math.max(0, duration-10));
            new_duration = Math.max(0, new_duration);

            VtnLog.trace("SEEK: "+duration+", "+curr_duration+" => "+new_duration);

            if(new_duration >= 0) {
                mPlayer.seekTo(new_duration);
            }
        } else {
            final int curr_duration = mPlayer.getCurrentPosition();
            if(curr_duration >= 0) {
                mPlayer.seekTo(0);
            }
        }
    }

    /**
     * Forwards only ACTION_UP to the wrapped listener, so each action fires once per tap and not
     * on the press or on moves. All other actions return false.
     */
    private View.OnTouchListener getTouchUpListener(View.OnTouchListener mOnTouchListener) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event != null && event.getAction() == MotionEvent.ACTION_UP) {
                    return mOnTouchListener.onTouch(v, event);
                }
                return false;
            }
        };
    }

    /**
     * Implemented by subclasses to show or hide the controls; hideUI and showUI also switch the
     * tap-to-hide area.
     */
    protected abstract void toggleUI(boolean show);
    private View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
    }

    private void toggleLoader(boolean blnShow) {
        mLoader.setVisibility((blnShow) ? View.VISIBLE : View.GONE);
    }

    private void autoHideUI() {
        // Clearing the pending hide first makes each interaction restart the full two-second
        // countdown rather than stacking several hides.
        mAutoHideHandler.removeCallbacksAndMessages(null);
        mAutoHideHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideUI();
            }
        }, 2000);
    }

    private void hideUI() {
        toggleUI(false);
        // The tap-to-hide area is visible only while the controls are shown.
        mHideUIHld.setVisibility(View.INVISIBLE);
    }

    private void showUI() {
        toggleUI(true);
        mHideUIHld.setVisibility(View.VISIBLE);
    }

    /**
     * Reschedules itself every 1000 ms for as long as the page runs, even with no player. Removing
     * earlier callbacks first keeps exactly one poll pending.
     */
    private void pollPlayer() {

        if(mPlayer != null) {
            // A negative position leaves the buttons, bar and timer unchanged for this tick.
            if(mPlayer.getCurrentPosition() >= 0) {
                mBtnPlay.setVisibility((mPlayer.isPlaying()) ? View.GONE : View.VISIBLE);
                mBtnPause.setVisibility((mPlayer.isPlaying()) ? View.VISIBLE : View.GONE);

                updateSeekBar();
                updateTimerText();
            }
            VtnLog.logger("OFFLINE POLL: "+mPlayer.getDuration()+", "+mPlayer.getCurrentPosition()+", "+mPlayer.isPlaying());
        }

        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pollPlayer();
            }
        }, 1000);
    }

    private void updateTimerText() {

        if(mPlayer != null && mPlayer.getCurrentPosition() >= 0) {
            // Converts milliseconds to whole seconds by integer division, so 65432 ms shows as 65
            // seconds.
            mTimerText.setText(VtnUtils.secsToTimeStr((int)(mPlayer.getCurrentPosition() / 1000)));
        } else {
            mTimerText.setText(VtnUtils.secsToTimeStr(0));
        }
    }

    private void updateSeekBar() {

        if(mPlayer == null) {
            mSeekBar.setVisibility(View.INVISIBLE);
            return;
        }

        mSeekBar.setVisibility(View.VISIBLE);
        mDuration = Math.max(0, mPlayer.getDuration());
        mCurrentPosition = Math.max(0, mPlayer.getCurrentPosition());
        mBufferPercentage = Math.max(0, mPlayer.getBufferPercentage());
        int seekBarEndPoint = Math.max(0, mDuration-mCurrentPosition);

        // The bar works in milliseconds: max is the duration and progress is the current position.
        mSeekBar.setMax(mDuration);
        mSeekBar.setProgress(mCurrentPosition);
        mSeekBar.setSecondaryProgress(mBufferPercentage);
    }

    /**
     * Shows the settings button when the source has subtitles. HLS downloads use the node's
     * subtitle list and other downloads use the SRT file list from the meta widget. The button is
     * never hidden again here, and mBtnSettings must already exist, so setupPlayer has to run
     * first.
     */
    private void updateUIState() {

        if(mVtnNodeOfflineVideo != null) {
            if(mVtnNodeOfflineVideo.getVtnVideoMetaWidget().isHlsDownloadType()) {
                List<VtnNodeDownloadSubtitle> subtitleList = mVtnNodeOfflineVideo.getSubtitleList();
                if(subtitleList != null && subtitleList.size() > 0) {
                    mBtnSettings.setVisibility(View.VISIBLE);
                }
            } else {
                List<VtnNodeDownloadSubtitle> subtitleList = mVtnNodeOfflineVideo.getVtnVideoMetaWidget().getSubtitleSrtFileList();
                if(subtitleList != null && subtitleList.size() > 0) {
                    mBtnSettings.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public boolean isInPlayState() {
        return mPlay;
    }

    public void onDestroy() {
        if(mPlayer != null) {
            mPlayer.onDestroy();
        }
    }

    /**
     * Trims the text and treats blank text as null, which hides the holder. Newlines become <br>
     * so the HTML formatting keeps line breaks: "  Hi\nthere " becomes "Hi<br>there".
     */
    public void updateSubtitleText(String currentSubtitleTextOnShow) {
        if(currentSubtitleTextOnShow != null) {
            currentSubtitleTextOnShow = currentSubtitleTextOnShow.trim();
            if("".equals(currentSubtitleTextOnShow)) {
                currentSubtitleTextOnShow = null;
            }

            if(currentSubtitleTextOnShow != null) {
                currentSubtitleTextOnShow = currentSubtitleTextOnShow.replace("\n", "<br>");
            }
        }

        if(vtn_subtitle_hld != null) {
            vtn_subtitle_hld.setVisibility(((currentSubtitleTextOnShow != null) ? View.VISIBLE : View.GONE));
            subtitle_text.setText(VtnUtils.formatHTML(currentSubtitleTextOnShow));
        }
    }


    public void setupVideoOfflineNodeObject(VtnNodeOfflineVideo vtnNodeOfflineVideo) {

        this.mVtnNodeOfflineVideo = vtnNodeOfflineVideo;
        updateUIState();
    }

    public void onVtnVideoSizeChanged(int videoWidth, int videoHeight) {

        // Non-positive sizes are ignored, so the last valid size and ratio stay in place.
        if(videoWidth > 0 && videoHeight > 0) {
            VtnLog.trace("OFFLINE PLAYER RATIO CHANGE REQ: "+videoWidth+"x"+videoHeight);
            this.mVideoWidth = videoWidth;
            this.mVideoHeight = videoHeight;

            updateVideoRatioAspect();
        }
    }

    private void updateVideoRatioAspect() {

        VtnLog.trace("OFFLINE updateVideoRatioAspect: "+mVideoWidth+"x"+mVideoHeight+" , "+mConstraintLayoutMain+" , "+mConstraintLayoutChild);

        if(mVideoWidth > 0 && mVideoHeight > 0 && mConstraintLayoutMain != null && mConstraintLayoutChild != null) {
            // In ConstraintLayout, the "W," prefix makes the width derived from the height. A
            // 1920x1080 video gives "W,1920:1080".
            String ratio = "W," + mVideoWidth + ":" + mVideoHeight;
            VtnLog.trace("OFFLINE PLAYER RATIO CHANGE: "+ratio);

            ConstraintSet constraintSetBackground = new ConstraintSet();
            // Copies the current constraints of the parent, changes only the child's ratio, then
            // applies the result back to the parent.
            constraintSetBackground.clone(mConstraintLayoutMain);
            constraintSetBackground.setDimensionRatio(mConstraintLayoutChild.getId(), ratio);
            constraintSetBackground.applyTo(mConstraintLayoutMain);
        }
    }


    /**
     * A null view leaves the stored layouts unchanged. Otherwise the ratio is applied right away
     * if a video size is already known.
     */
    public void setupPlayerControlUI(View mControlUI) {
        if(mControlUI == null) {
            return;
        }
        mConstraintLayoutMain = mControlUI.findViewById(R.id.vtn_constraint_layout_player);
        mConstraintLayoutChild = mControlUI.findViewById(R.id.vtn_constraint_layout_player_child);
        updateVideoRatioAspect();
    }
}
