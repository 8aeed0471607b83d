/*
 * Full-screen activity that plays one downloaded video named by the "video_id" intent extra.
 * onCreate looks the node up and finishes if it is missing. It then builds the control UI, whose
 * toggleUI hook drives the header bar, and picks the HLS player or the MP4 player by the node's
 * download type. setupPlayer passes the node, the default subtitle and the local file URI to the
 * player and starts it, finishing instead when any of these is missing. The activity is its own
 * audio focus listener, pausing on loss and restarting on gain only when the UI reports a play
 * state.
 */
package com.jalnelin.theme.app.venus.model.offline.player;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalnelin.base.v2.model.node.offline.VtnNodeOfflineVideo;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.download.VtnDownloadUtils;
import com.jalnelin.theme.app.venus.model.offline.player.view.VtnOfflinePlayerUI;
import com.jalnelin.theme.app.venus.topnode.activity.VtnBaseAppCompatActivity;

import java.io.File;

public abstract class VtnBaseOfflineVideoPlayerActivityV1 extends VtnBaseAppCompatActivity implements AudioManager.OnAudioFocusChangeListener {

    private View mView_vtn_video_player_head_nav_hld;
    private View mView_vtn_nav_btn;
    private TextView mHeaderTitle;
    private View mView_vtn_player_ui_parent;

    private VtnOfflinePlayerUI mPlayerUI;
    private VtnAbsOfflineMediaPlayer mPlayer;

    /**
     * Created with the activity on the main thread, so posted runnables run there; it only carries
     * the header auto-hide timer.
     */
    private Handler mHandler = new Handler();
    private Context mContext;

    private VtnNodeOfflineVideo mVtnNodeOfflineVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mContext = this;

        // The layout is set before the players are built, since their constructors take views
        // found in it.
        setContentView(R.layout.vtn_offline_video_player_page);

        getVideoNodeObject();
        // Returning here leaves mPlayer and mPlayerUI null, which is why the lifecycle methods
        // below check them before use.
        if (mVtnNodeOfflineVideo == null) {
            finish();
            return;
        }

        mPlayerUI = new VtnOfflinePlayerUI(mContext, this) {
            @Override
            protected void toggleUI(boolean visibility) {
                toggleUIVisibility(visibility);
            }
        };

        // HLS downloads render into video_player. Other downloads hide that view, show
        // hld_exoplayer and give the MP4 player both views.
        if(mVtnNodeOfflineVideo.getVtnVideoMetaWidget().isHlsDownloadType()) {
            mPlayer = new VtnOfflineExoplayer(mContext, findViewById(R.id.video_player)) {

                @Override
                protected void onVtnVideoSizeChanged(int videoWidth, int videoHeight) {
                    if ((mPlayerUI == null) == false) {
                        mPlayerUI.onVtnVideoSizeChanged(videoWidth, videoHeight);
                    }
                }

                @Override
                public void OnSubtitleText(String txt) {
                    if ((mPlayerUI == null) == false) {
                        mPlayerUI.updateSubtitleText(txt);
                    }
                }
            };
        } else {
            findViewById(R.id.video_player).setVisibility(View.GONE);
            findViewById(R.id.hld_exoplayer).setVisibility(View.VISIBLE);

            mPlayer = new VtnOfflineMp4ExoplayerV2(mContext, findViewById(R.id.video_player), findViewById(R.id.vtn_exoplayer)) {

                @Override
                public void OnSubtitleText(String txt) {
                    if ((mPlayerUI == null) == false) {
                        mPlayerUI.updateSubtitleText(txt);
                    }
                }
            };
        }

        mView_vtn_video_player_head_nav_hld = findViewById(R.id.vtn_video_player_head_nav_hld);
        mView_vtn_nav_btn                   = findViewById(R.id.vtn_nav_btn);
        mHeaderTitle                        = findViewById(R.id.vtn_nav_title);
        mView_vtn_player_ui_parent          = findViewById(R.id.vtn_player_ui_parent);

        // The UI is wired to the player before setupPlayer starts playback.
        mPlayerUI.setupPlayerControlUI(findViewById(R.id.vtn_video_player_page_hld));
        mPlayerUI.setupPlayer(mPlayer, mView_vtn_player_ui_parent);

        setupListeners();
        setupPlayer();
    }

    private void setupListeners() {
        mView_vtn_nav_btn.setOnClickListener(getDummyOnClickListener());
        mView_vtn_nav_btn.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return false;
            }
        }));
    }

    /**
     * Each show restarts a 2000 ms hide timer, so the header stays up two seconds after the last
     * show. Shown at 0 ms and again at 1500 ms, it hides at 3500 ms. Hiding also asks the subclass
     * to hide the system UI.
     */
    private void toggleUIVisibility(boolean isVisible) {
        mView_vtn_video_player_head_nav_hld.setVisibility((isVisible) ? View.VISIBLE : View.INVISIBLE);

        if(isVisible) {
            // Passing null removes every pending post on this handler, which here is only the
            // earlier hide.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggleUIVisibility(false);
                }
            }, 2000L);

        }

        if(!isVisible) {
            hideVtnSystemUI();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if((mPlayerUI == null) == false) {
            mPlayerUI.onResume();
        }
    }

    /**
     * Called each time the header is hidden; subclasses choose how to hide the system bars.
     */
    protected abstract void hideVtnSystemUI();

    @Override
    protected void onPause() {
        super.onPause();

        // Playback pauses when the activity leaves the foreground; onResume only forwards to the
        // UI.
        if((mPlayer == null) == false) {
            mPlayer.pause();
        }

        if((mPlayerUI == null) == false) {
            mPlayerUI.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if((mPlayerUI == null) == false) {
            mPlayerUI.onDestroy();
        }
    }

    /**
     * A missing extra leaves the node null, and onCreate then finishes.
     */
    private void getVideoNodeObject() {
        String video_id = getIntent().getStringExtra("video_id");
        if(video_id != null) {
            mVtnNodeOfflineVideo = VtnDownloadUtils.getOfflineVideoNodeByVideoId(mContext, video_id);
        }
    }

    private void setupPlayer() {
        String video_id = getIntent().getStringExtra("video_id");

        if(video_id != null) {
            // The node is fetched again here, and this copy is what the player and UI receive.
            mVtnNodeOfflineVideo = VtnDownloadUtils.getOfflineVideoNodeByVideoId(mContext, video_id);

            if (mVtnNodeOfflineVideo != null) {

                mHeaderTitle.setText(VtnUtils.formatHTML(mVtnNodeOfflineVideo.getTitle()));

                String videoPath = mVtnNodeOfflineVideo.getLocalVideoPath();

                if (!isEmptyStr(videoPath)) {

                    mPlayerUI.setupVideoOfflineNodeObject(mVtnNodeOfflineVideo);
                    mPlayer.setupVideoOfflineNodeObject(mVtnNodeOfflineVideo);

                    // Setup Subtitles
                    String defaultSCode = mVtnNodeOfflineVideo.getDefaultLocalSubtitleCode();
                    // Subtitles are optional and are set only when both the default code and its
                    // local path are non-null.
                    if (defaultSCode != null) {
                        String subtitles_path = mVtnNodeOfflineVideo.getLocalSubtitlePath(defaultSCode);
                        if (subtitles_path != null) {
                            mPlayer.setupSubtitlePath(defaultSCode, subtitles_path);
                        }
                    }

                    // The focus result is only logged, so playback starts whether or not focus is
                    // granted.
                    requestAudioFocus();

                    mPlayer.setVideoURI(Uri.fromFile(new File(videoPath)));
                    mPlayer.start();
                    return;
                }
            }
        }
        // Every failure path above ends here; the success path returns before it.
        finish();
    }

    private boolean isEmptyStr(String str) {
        // Null and the empty string count as empty; whitespace does not.
        return ((str == null) ? true : ((("").equals(str)) ? true : false));
    }

    /**
     * Same release-only wrapper as in the card adapter: the wrapped listener runs on ACTION_UP
     * alone, and other actions return false.
     */
    private View.OnTouchListener getTouchUpListener(View.OnTouchListener mOnTouchListener) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event == null) {
                    return false;
                }

                if(event.getAction() == MotionEvent.ACTION_UP) {
                    return mOnTouchListener.onTouch(v, event);
                } else {
                    return false;
                }
            }
        };
    }

    private View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }

    // Handle AUDIOFOCUS
    private void requestAudioFocus() {
        VtnLog.d("onAudioFocusChange", "requestAudioFocus");
        AudioManager am    = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        // Requests lasting focus on the music stream, with this activity as the listener for later
        // changes.
        int         result = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            VtnLog.d("onAudioFocusChange", "Audio channel busy");
        }
    }

    // OnAudioFocusChangeListener
    @Override
    public void onAudioFocusChange(int focusChange) {

        switch (focusChange) {

            // Ducking only logs; the volume is left as it is.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                VtnLog.d("onAudioFocusChange", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Pauses only once playback has a position past 0, so a player not yet started is
                // left alone. Permanent loss below takes the same path.
                if ((mPlayer != null) && (mPlayer.getCurrentPosition() > 0)) {
                    VtnLog.d("onAudioFocusChange", "AUDIOFOCUS_LOSS_TRANSIENT");
                    if (mPlayer != null) {
                        mPlayer.pause();
                    }
                } else {
                    VtnLog.d("onAudioFocusChange", "AUDIOFOCUS_LOSS_TRANSIENT SKIPPED");
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                if ((mPlayer != null) && (mPlayer.getCurrentPosition() > 0)) {
                    VtnLog.d("onAudioFocusChange", "AUDIOFOCUS_LOSS");
                    if (mPlayer != null) {
                        mPlayer.pause();
                    }
                } else {
                    VtnLog.d("onAudioFocusChange", "AUDIOFOCUS_LOSS SKIPPED");
                }
                break;

            case AudioManager.AUDIOFOCUS_GAIN:
                VtnLog.d("onAudioFocusChange", "AUDIOFOCUS_GAIN");
                // Restarts only if the UI reports a play state, so a video the user paused stays
                // paused when focus returns.
                if (isInPlayState()) {
                    if ((mPlayer == null) == false) {
                        mPlayer.start();
                    }
                }
                break;
        }
    }

    /**
     * False when the UI was never built.
     */
    private boolean isInPlayState() {
        return (mPlayerUI != null) ? mPlayerUI.isInPlayState() : false;
    }
}
