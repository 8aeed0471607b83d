/*
 * Plays a local or remote media URL through an ExoPlayer bound to a StyledPlayerView, behind the
 * MediaPlayer-style interface of VtnAbsOfflineMediaPlayer (start, pause, seekTo, listeners).
 * setVideoURI builds a fresh player in setupPlayer, which flows into populatePlayer to attach
 * subtitle files, apply play-when-ready and prepare. Player state callbacks are turned into the
 * MediaPlayer prepared, completion and error listener calls. Subtitle cues are passed as plain
 * text to the abstract OnSubtitleText hook. When an error hits a remote URL with no network, a
 * handler retries preparation every five seconds, and after onDestroy the setup and reconnect
 * paths all return early.
 */
package com.jalnelin.theme.app.venus.model.offline.player;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.common.collect.Lists;
import com.jalnelin.base.v2.model.node.download.hls.VtnNodeDownloadSubtitle;
import com.jalnelin.base.v2.model.node.offline.VtnNodeOfflineVideo;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.model.offline.player.util.VtnOfflineDialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class VtnOfflineMp4ExoplayerV2 extends VtnAbsOfflineMediaPlayer {

    private static final String LC = "OFFLINE_EXO2_MP4";

    /**
     * Subtitle file path from setupSubtitlePath; when non-null it enables the single-file fallback
     * in populatePlayer and lets cue text through in fireOnSubtitleTextTrigger.
     */
    private String mSubtitleFileURL;
    private String mSubtitleLangCode;
    private VtnNodeOfflineVideo mVtnNodeOfflineVideo;
    /**
     * Cleared when the user picks "NONE" in the subtitle dialog; set again by choosing a language
     * or by supplying a non-empty path.
     */
    private boolean mCanShowSubtitle;

    private Context mContext;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private SimpleExoPlayer mPlayer;
    private StyledPlayerView mVtnExoplayer;
    private DefaultTrackSelector mTrackSelector;
    /**
     * Becomes false only in onDestroy; every setup, populate and reconnect method checks it first.
     */
    private boolean mIsValidPlayer;
    private String mUrl;
    private String userAgent;
    /**
     * True while no media item has been handed to a live player; populatePlayer clears it and
     * releasePlayer sets it again, and the reconnect loop keys on it.
     */
    private boolean playerNeedsPrepare;
    /**
     * Desired play state set by start and pause; it is reapplied to each newly built player.
     */
    private boolean playWhenReady;
    private Handler mPlayerHandler;
    private Handler mReconnectHandler;
    /**
     * Armed just before prepare so that only the first READY after each populate fires onPrepared
     * and restores the saved position.
     */
    private boolean mFireOnPreparingEvent;
    /**
     * Last nonzero position seen by getCurrentPosition or seekTo, reset by setVideoURI; used to
     * seek back after a rebuilt player reaches READY.
     */
    private int mLastPlayedPosition;

    /**
     * Divisor from player milliseconds to reported values and multiplier on the way back; with 1,
     * a position of 90000 ms is reported and sought as 90000.
     */
    private final static int __DURATION_DIFF_FOR_SECS=1;

    /**
     * No player is created here; nothing plays until setVideoURI. The videoView argument is not
     * stored, and rendering goes through vtnExoplayer.
     */
    public VtnOfflineMp4ExoplayerV2(Context context,VideoView videoView, StyledPlayerView vtnExoplayer) {
        playerNeedsPrepare = true;
        playWhenReady = true;
        mPlayerHandler = new Handler();
        mReconnectHandler = new Handler();
        mFireOnPreparingEvent = false;
        mLastPlayedPosition = 0;
        mContext = context;
        mCanShowSubtitle = true;
        mVtnExoplayer = vtnExoplayer;
        mIsValidPlayer = true;
        mLastPlayedPosition = 0;
        setupVideoView();
    }

    private void setupVideoView() {
        // User agent string sent by the HTTP data source built in setupPlayer.
        userAgent = Util.getUserAgent(mContext, "JALNELIN_OFFLINE_PLAYER_V2");
    }

    @Override
    public void setVideoURI(Uri url) {
        // Reset so a new URL starts from zero instead of seeking to the previous video's position
        // on READY.
        mLastPlayedPosition=0;
        mUrl = url.toString();
        setupPlayer();
    }

    /**
     * Called by start and by the reconnect loop; if the player was released, setupPlayer rebuilds
     * and populates it, otherwise it only repopulates when playerNeedsPrepare is set.
     */
    private void preparePlayer() {
        if (!mIsValidPlayer) return;
        VtnLog.trace(LC,"preparePlayer: mp4");
        if (mPlayer == null)
            setupPlayer();

        if (playerNeedsPrepare)
            initPlayer();
    }

    /**
     * Releases any current player first so only one instance is ever bound to the view.
     */
    private void setupPlayer() {
        if (!mIsValidPlayer) return;
        releasePlayer();
        VtnLog.trace(LC,"setupPlayer");
        // 8000 ms connect and read timeouts, with cross-protocol redirects allowed by the last
        // argument.
        DefaultHttpDataSourceFactory defaultHttpDataSourceFactory=new DefaultHttpDataSourceFactory(userAgent,8000,8000,true);
        // Handles file and content URIs itself and delegates http and https URIs to the HTTP
        // factory above.
        DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(mContext,defaultHttpDataSourceFactory);
        DefaultMediaSourceFactory defaultMediaSourceFactory=new DefaultMediaSourceFactory(defaultDataSourceFactory);
        // With EXTENSION_RENDERER_MODE_PREFER, extension decoders, when present, are tried before
        // the platform decoders.
        RenderersFactory renderersFactory=new DefaultRenderersFactory(mContext).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        mTrackSelector = new DefaultTrackSelector(mContext);

        mPlayer = new SimpleExoPlayer.Builder(mContext,renderersFactory)
                .setTrackSelector(mTrackSelector)
                .setMediaSourceFactory(defaultMediaSourceFactory)
                .build();

        mVtnExoplayer.setPlayer(mPlayer);
        mVtnExoplayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        initPlayer();
    }

    private void initPlayer() {
        if (!mIsValidPlayer) return;
        VtnLog.trace(LC,"initPlayer");
        populatePlayer();
    }

    /**
     * Subtitles come from the offline node (each language whose local file exists); if none exist
     * and mSubtitleFileURL is set, one fallback entry is built from that path. When
     * mSubtitleFileURL is null, no subtitles are attached even if the node lists some.
     */
    private void populatePlayer() {
        if (!mIsValidPlayer) return;
        if (mPlayer==null) return;

        VtnLog.trace(LC,"populatePlayer: "+mUrl);
        List<MediaItem.Subtitle> subtitleList = setupSubtitleRenderer();
        List<MediaItem.Subtitle> subtitles = new ArrayList<MediaItem.Subtitle>();

        if (mSubtitleFileURL != null ) {
            // E.g. node with no downloaded files, path "/x/en.srt" and code "en": one SubRip entry
            // labelled by getSubtitleLanguageLabel("en").
            if((subtitleList == null ) || (subtitleList.size() <= 0)) {
                VtnLog.trace(LC, "Exoplayer2: Subtitle: " + mSubtitleLangCode+ " , " + Uri.fromFile(new File(mSubtitleFileURL)));

                // 128 is passed as the role flags argument of MediaItem.Subtitle.
                subtitleList = Lists.newArrayList(
                        new MediaItem.Subtitle(
                                Uri.fromFile(new File(mSubtitleFileURL)),
                                MimeTypes.APPLICATION_SUBRIP,
                                mSubtitleLangCode,
                                C.SELECTION_FLAG_FORCED,
                                128,
                                getSubtitleLanguageLabel(mSubtitleLangCode)
                ));
            }
            subtitles = subtitleList;

            // Sets a preferred text language so the track selector picks the matching track when
            // several subtitles are attached.
            if( mTrackSelector != null) {
                if (mSubtitleLangCode != null)
                    mTrackSelector.setParameters(mTrackSelector.buildUponParameters().setPreferredTextLanguage(mSubtitleLangCode));
            }
        }

        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder().setUri(mUrl);
        if(subtitles.size() > 0)
            mediaItemBuilder.setSubtitles(subtitles);

        MediaItem mediaItem = mediaItemBuilder.build();
        mPlayer.setMediaItem(mediaItem);

        // Cues are drawn by the subclass through OnSubtitleText, so the built-in subtitle view is
        // hidden to keep text from showing twice.
        if((mVtnExoplayer != null) && (mVtnExoplayer.getSubtitleView() != null ))
            mVtnExoplayer.getSubtitleView().setVisibility(View.GONE);

        // Cleared before prepare so a following preparePlayer does not populate the same player
        // again.
        playerNeedsPrepare=false;
        updateVideoSurface();
        updateAudio();
        mPlayer.setPlayWhenReady(playWhenReady);
        // Armed before prepare so the READY state this prepare leads to is caught by
        // onVtnExoplayer2_onPlayerStateChanged.
        mFireOnPreparingEvent=true;
        mPlayer.addListener(getExoPlayer2Listener());
        mPlayer.addTextOutput(getExoplayer2SubtitleListener());
        mPlayer.prepare();
    }

    /**
     * Each cue update first clears the text, then sends each non-null cue in turn, so an empty
     * list only clears and with several cues the last call carries the last cue.
     */
    private TextOutput getExoplayer2SubtitleListener() {
        TextOutput textOutput =  new TextOutput() {
            @Override
            public void onCues(List<Cue> cues) {

                fireOnSubtitleTextTrigger("");

                if(cues != null) {
                    for (Cue cue : cues) {
                        if(cue!=null) {
                            VtnLog.logger(LC,"SUBTITLE: "+cue.text);
                            fireOnSubtitleTextTrigger(String.valueOf(cue.text));
                        }
                    }
                }

            }
        };
        return textOutput;
    }

    /**
     * Looks up a display name by case-insensitive code match in the node's subtitle list, e.g.
     * "EN" matching an "en" entry returns that entry's name; with no match or no node the code
     * itself is returned, and null stays null.
     */
    private String getSubtitleLanguageLabel(String subtitleLangCode) {
        if (subtitleLangCode ==null) return subtitleLangCode;
        String languageLabel=subtitleLangCode;
        if (mVtnNodeOfflineVideo !=null) {
            List<VtnNodeDownloadSubtitle> vtnSubtitleList = mVtnNodeOfflineVideo.getSubtitleList();
            if (vtnSubtitleList != null) {
                for (VtnNodeDownloadSubtitle vtnSubtitle : vtnSubtitleList) {
                    if (subtitleLangCode.equalsIgnoreCase(vtnSubtitle.getLanguageCode())) {
                        languageLabel = vtnSubtitle.getLanguageName();
                        break;
                    }
                }
            }
        }
        return languageLabel;
    }

    private void updateAudio() {
    }

    private void updateVideoSurface() {
    }

    /**
     * Only state changes and errors drive behaviour; the other callbacks just log or do nothing.
     */
    private Player.EventListener getExoPlayer2Listener() {
        return new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                VtnLog.logger(LC,"onLoadingChanged: "+isLoading);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                onVtnExoplayer2_onPlayerStateChanged(playWhenReady,playbackState);
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                VtnLog.trace(LC,"onIsPlayingChanged: "+isPlaying);
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                VtnLog.trace(LC,"onPlayerError: "+error.getLocalizedMessage());
                onVtnExoplayer_onPlayerError();
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onSeekProcessed() {
                VtnLog.trace(LC,"onSeekProcessed");
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {

            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

            }
        };
    }

    /**
     * READY fires onPrepared at most once per prepare and resumes from mLastPlayedPosition; ENDED
     * fires onCompletion every time it is reached. The listeners receive null because there is no
     * MediaPlayer instance.
     */
    private void onVtnExoplayer2_onPlayerStateChanged(boolean playWhenReady,int playbackState) {
        String logStatus="onPlayerStateChanged: "+playWhenReady+","+playbackState+"=";

        switch (playbackState) {
            case Player.STATE_BUFFERING:
                logStatus+="BUFFERING";
                break;
            case Player.STATE_IDLE:
                logStatus+="IDLE";
                break;
            case Player.STATE_READY:
                logStatus+="READY";
                if (mFireOnPreparingEvent) {
                    mFireOnPreparingEvent = false;
                    if (mOnPreparedListener != null)
                        mOnPreparedListener.onPrepared(null);
                    // E.g. after a reconnect from a position of 42000, the rebuilt player seeks
                    // back to 42000 once ready.
                    if (mLastPlayedPosition>0)
                        seekTo(mLastPlayedPosition);
                }
                break;
            case Player.STATE_ENDED:
                logStatus+="ENDED";
                if (mOnCompletionListener != null)
                    mOnCompletionListener.onCompletion(null);
                break;
            default:
                logStatus+="UNKNOWN";
                break;
        }

        VtnLog.trace(LC,logStatus);
    }

    /**
     * The player is released before deciding, so a retry always starts from a fresh instance. An
     * https URL with no network goes to reconnectPlayer; a file URL, or any URL while online,
     * reports the error.
     */
    private void onVtnExoplayer_onPlayerError() {
        playerNeedsPrepare = true;
        releasePlayer();

        if (VtnUtils.isNetworkAvailable(mContext) || !isRemoteUrl()) {
            VtnLog.trace(LC,"VALID onError STATE");
            triggerVtnPlayerErrorState();
        } else {
            VtnLog.trace(LC,"INVALID onError: Internet not available. Reconnecting player");
            reconnectPlayer();
        }

    }

    /**
     * A null URL or any scheme other than http or https counts as local.
     */
    private boolean isRemoteUrl() {
        String scheme = (mUrl != null) ? Uri.parse(mUrl).getScheme() : null;
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * The listener is cleared after firing, so the error is reported at most once until
     * setOnErrorListener is called again.
     */
    private void triggerVtnPlayerErrorState() {
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(null, 0, 0);
            mOnErrorListener = null;
        }
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    /**
     * The screen is kept on while playback is wanted and released on pause; a window lookup
     * failure is ignored.
     */
    private void onVtnPlaybackStateChanged() {
        if (playWhenReady) {
            if (mContext != null && mContext instanceof Activity) {
                try {
                    Activity activity = (Activity) mContext;
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } catch (NullPointerException ignored) {
                }
            }
        } else {
            if (mContext != null && mContext instanceof Activity) {
                try {
                    Activity activity = (Activity) mContext;
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } catch (NullPointerException ignored) {
                }
            }
        }
    }

    /**
     * preparePlayer may build and populate a new player, after which the play flag is pushed to it
     * again.
     */
    @Override
    public void start() {
        VtnLog.d(LC,"start");
        playWhenReady = true;
        preparePlayer();
        if (mPlayer!=null) {
            mPlayer.setPlayWhenReady(playWhenReady);
            updateVideoSurface();
        }
        onVtnPlaybackStateChanged();
    }

    @Override
    public void pause() {
        VtnLog.d(LC,"pause");
        playWhenReady = false;
        if (mPlayer != null)
            mPlayer.setPlayWhenReady(false);
        onVtnPlaybackStateChanged();
    }

    /**
     * playerNeedsPrepare is set only when a player actually existed; calling with no player
     * changes nothing.
     */
    private void releasePlayer() {
        VtnLog.d(LC,"releasePlayer");
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(playWhenReady);
            mPlayer.release();
            mPlayer = null;
            playerNeedsPrepare = true;
        }
    }

    /**
     * Player duration in milliseconds divided by the constant, or 0 when there is no player.
     */
    @Override
    public int getDuration() {
        if (mPlayer!=null)
            return (int) (mPlayer.getDuration()/__DURATION_DIFF_FOR_SECS);
        else
            return 0;
    }

    @Override
    public int getCurrentPosition() {
        // Only positive positions are saved, so a rebuilt player reporting 0 does not wipe the
        // resume point.
        int lastPosition=(mPlayer != null) ? (int)(mPlayer.getCurrentPosition()/__DURATION_DIFF_FOR_SECS) : 0;
        lastPosition=(mPlayer!=null) ? lastPosition : 0;
        if (lastPosition>0)
            mLastPlayedPosition=lastPosition;

        return lastPosition;
    }

    /**
     * Returns the same value as getCurrentPosition and so also updates mLastPlayedPosition.
     */
    @Override
    public int getBufferPercentage() {
        return getCurrentPosition();
    }

    @Override
    public void seekTo(int position) {
        VtnLog.trace(LC,"LIVE SEEK req: "+position);
        // Accepted only for 0 <= position < duration with a live player; with duration 60000,
        // seekTo(60000) is ignored. A seek to 0 goes through but does not overwrite the saved
        // position.
        if ((getDuration()>position)&&(position>=0) && (mPlayer!=null)) {
            if (position>0)
                mLastPlayedPosition=(__DURATION_DIFF_FOR_SECS*position);
            VtnLog.trace(LC,"LIVE SEEK: "+position);
            mPlayer.seekTo((long)(position*__DURATION_DIFF_FOR_SECS));
        }
    }

    @Override
    public boolean isPlaying() {
        // True while play is wanted and the player is READY or BUFFERING; IDLE and ENDED count as
        // not playing.
        return mPlayer != null && mPlayer.getPlayWhenReady() && (mPlayer.getPlaybackState() == Player.STATE_READY || mPlayer.getPlaybackState() == Player.STATE_BUFFERING);
    }

    /**
     * Runs only while play is wanted and the player is released; pending retries are cleared first
     * so one timer is active. Each run rebuilds the player and calls itself again, which stops
     * once populatePlayer has cleared playerNeedsPrepare, after pause, or after onDestroy.
     */
    private void reconnectPlayer() {
        if (!mIsValidPlayer) return;
        if (playWhenReady && playerNeedsPrepare) {
            mReconnectHandler.removeCallbacksAndMessages(null);
            mReconnectHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    VtnLog.trace(LC,"reconnectPlayer trigger");
                    if (playerNeedsPrepare) {
                        VtnLog.trace(LC,"reconnectPlayer ready");
                        preparePlayer();
                        reconnectPlayer();
                    } else {
                        VtnLog.trace(LC,"reconnectPlayer trigger fails");
                    }
                }
            }, 5000);
        } else {
            VtnLog.trace(LC,"reconnectPlayer failed");
        }
    }

    /**
     * The flag is cleared first so any callback already queued returns early, then pending handler
     * work is dropped and the player released.
     */
    @Override
    public void onDestroy() {
        mIsValidPlayer = false;
        mReconnectHandler.removeCallbacksAndMessages(null);
        mPlayerHandler.removeCallbacksAndMessages(null);
        releasePlayer();
    }

    /**
     * Takes effect at the next populatePlayer; a null or empty path leaves mCanShowSubtitle
     * unchanged.
     */
    @Override
    public void setupSubtitlePath(String subtitleLangCode,String subtitleURLPath) {
        mSubtitleLangCode=subtitleLangCode;
        mSubtitleFileURL=subtitleURLPath;
        if ((mSubtitleFileURL!=null) && (mSubtitleFileURL.length()>0)) mCanShowSubtitle=true;
    }

    /**
     * Returns an empty list when no node is set; languages whose local file is missing are
     * skipped.
     */
    private List<MediaItem.Subtitle> setupSubtitleRenderer() {
        List<MediaItem.Subtitle> subtitleList = new ArrayList<MediaItem.Subtitle>();
        if (mVtnNodeOfflineVideo ==null) return subtitleList;

        List<VtnNodeDownloadSubtitle> vtnSubtitleList = mVtnNodeOfflineVideo.getSubtitleList();
        if (vtnSubtitleList !=null) {
            for (int i=0;i<vtnSubtitleList.size();i++) {
                String mSubtitleLangCode=vtnSubtitleList.get(i).getLanguageCode();
                String mSubtitleLangName=vtnSubtitleList.get(i).getLanguageName();

                String localSubtitlePath= mVtnNodeOfflineVideo.getLocalSubtitlePath(mSubtitleLangCode);
                if((localSubtitlePath != null) && (new File(localSubtitlePath)).exists()) {

                    VtnLog.trace(LC, "Build: Subtitle: " + mSubtitleLangCode + " , " + Uri.fromFile(new File(localSubtitlePath)));

                    subtitleList.add(
                            new MediaItem.Subtitle(
                                    Uri.fromFile(new File(localSubtitlePath)),
                                    MimeTypes.APPLICATION_SUBRIP,
                                    mSubtitleLangCode,
                                    C.SELECTION_FLAG_FORCED,
                                    128,
                                    mSubtitleLangName
                            ));
                }
            }
        }

        return subtitleList;
    }

    /**
     * Text passes only when a subtitle path is set and subtitles are enabled; otherwise an empty
     * string is sent so stale text is cleared.
     */
    private void fireOnSubtitleTextTrigger(final String text) {
        if ((mSubtitleFileURL!=null)&&(mCanShowSubtitle)) {
            OnSubtitleText(text);
        } else {
            OnSubtitleText("");
        }
    }

    /**
     * Receives each cue's text, or an empty string meaning no subtitle should be shown.
     */
    public abstract void OnSubtitleText(final String text);

    @Override
    public void setupVideoOfflineNodeObject(VtnNodeOfflineVideo vtnNodeOfflineVideo) {
        mVtnNodeOfflineVideo =vtnNodeOfflineVideo;
    }

    /**
     * Shows the dialog only when the node lists at least one subtitle. Choosing a language only
     * changes the preferred text language without rebuilding the media item, so it can select only
     * tracks already attached.
     */
    @Override
    public void reqSubtitleToggle() {
        if (mVtnNodeOfflineVideo!=null) {
            List<VtnNodeDownloadSubtitle> vtnSubtitleList = mVtnNodeOfflineVideo.getSubtitleList();
            if ((vtnSubtitleList != null) && (vtnSubtitleList.size() > 0)) {
                VtnOfflineDialogUtils.showSubtitleSelection(mContext, vtnSubtitleList, mSubtitleLangCode, new VtnOfflineDialogUtils.VtnSubtitleSelector() {
                    @Override
                    public void onSubtitleChanged(String selectedLangCode) {
                        mSubtitleLangCode=selectedLangCode;
                        // "NONE" is the dialog's choice for turning subtitles off; the screen is
                        // cleared at once.
                        if("NONE".equals(mSubtitleLangCode)) {
                            mCanShowSubtitle=false;
                            fireOnSubtitleTextTrigger("");
                        } else if (mVtnNodeOfflineVideo !=null) {
                            mCanShowSubtitle=true;
                            if( mTrackSelector != null) {
                                if (mSubtitleLangCode != null)
                                    mTrackSelector.setParameters(mTrackSelector.buildUponParameters().setPreferredTextLanguage(mSubtitleLangCode));
                            }
                        }
                    }
                });
            }
        }
    }
}
