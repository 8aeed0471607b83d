/*
 * Plays an HLS stream from a URL through an ExoPlayer with video, audio and optional SubRip
 * subtitle renderers drawn onto a VideoView's surface, behind a MediaPlayer-style API. setVideoURI
 * or start creates the player, a background thread loads the playlist, and populatePlayer builds
 * the renderers on the view's thread and prepares the player. Surface callbacks, start and pause
 * keep the renderers' surface and the play flag in step with the view. Player and load errors set
 * playerNeedsPrepare and schedule retries that rebuild the player and resume from the last known
 * position. onDestroy clears mIsValidPlayer, which makes every later setup, retry and populate
 * step return early.
 */
package com.jalnelin.theme.app.venus.model.offline.player;

import android.app.Activity;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.VideoView;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.SingleSampleSource;
import com.google.android.exoplayer.chunk.ChunkOperationHolder;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.hls.HlsChunkSource;
import com.google.android.exoplayer.hls.HlsPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.hls.TsChunk;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.TextRenderer;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.upstream.TransferListener;
import com.google.android.exoplayer.util.ManifestFetcher;
import com.google.android.exoplayer.util.MimeTypes;
import com.google.android.exoplayer.util.Util;
import com.jalnelin.base.v2.model.node.download.hls.VtnNodeDownloadSubtitle;
import com.jalnelin.base.v2.model.node.offline.VtnNodeOfflineVideo;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.venus.model.offline.player.util.VtnOfflineDialogUtils;

import java.io.IOException;
import java.util.List;

/**
 * Subclasses receive the video size through onVtnVideoSizeChanged and each subtitle line through
 * OnSubtitleText; the base class supplies the rest of the player contract.
 */
abstract public class VtnOfflineExoplayer extends VtnAbsOfflineMediaPlayer {
	
	/**
	 * Latest surface from the view's holder, or null once the surface is destroyed; it is pushed
	 * to the video renderer whenever one exists.
	 */
	private Surface		mSurface;
	private float 		mVolume = 1;
	private String 		mUrl;
	private String 		userAgent;
	private VideoView 	mVideoView;
	private Context 	mContext;
	/**
	 * Cleared only by onDestroy; each entry point that builds, prepares or retries checks it
	 * first.
	 */
	private boolean		mIsValidPlayer;
	
	/**
	 * True until populatePlayer has called prepare on the current renderers, and set again by
	 * release and by errors; the reconnect loop keeps retrying while it stays true.
	 */
	private boolean    playerNeedsPrepare = true;
    private boolean 				playWhenReady = true;
    private MediaCodecVideoTrackRenderer	mVideoRenderer;
    private MediaCodecAudioTrackRenderer	mAudioRenderer;
    private TextTrackRenderer				mTextTrackRenderer;
    
    private String 						mSubtitleFileURL;
	private String 						mSubtitleLangCode;
	
	private DefaultBandwidthMeter bandwidthMeter;
	
	private MediaPlayer.OnCompletionListener 		mOnCompletionListener;
	private MediaPlayer.OnErrorListener 		 	mOnErrorListener;
	private MediaPlayer.OnPreparedListener 			mOnPreparedListener;
	
	/**
	 * Created on the constructing thread, so the playlist callback, sample source events,
	 * bandwidth samples and subtitle cues are delivered on that thread's looper; it also carries
	 * the 4-second playlist retry.
	 */
	private Handler mPlayerHandler = new Handler();
	/**
	 * Kept apart from mPlayerHandler so clearing one kind of pending retry leaves the other
	 * scheduled.
	 */
	private Handler mReconnectHandler = new Handler();
	/**
	 * Set on PREPARING and consumed on the next READY, so onPrepared fires once per preparation
	 * and not on every return to READY after buffering.
	 */
	private boolean mFireOnPreparingEvent = false;
	/**
	 * Last positive position read or sought, in the player's milliseconds; a rebuilt player seeks
	 * back to it.
	 */
	private int 	mLastPlayedPosition   = 0;
	private boolean mCanShowSubtitle      = true;
	
	private VtnNodeOfflineVideo mVtnNodeOfflineVideo;
	
	/**
	 * A divisor of 1, so positions and durations pass through unchanged in the player's
	 * milliseconds.
	 */
	private static final int __DURATION_DIFF_FOR_SECS = 1;
	
	private ExoPlayer mPlayer;
	private ExoPlayer.Listener mExoPlayerListener;
	
	/**
	 * Keeps the context and view and hooks the surface callbacks; no player exists until
	 * setVideoURI or start.
	 */
	public VtnOfflineExoplayer(Context context, VideoView videoView){
		super();
		mContext = context;
		mVideoView = videoView;
		mIsValidPlayer = true;
		mLastPlayedPosition = 0;
		setupVideoView();
	}
	
	private void setupVideoView(){
		
		mSurface = mVideoView.getHolder().getSurface();
		mVideoView.getHolder().addCallback(getSurfaceCallbacks());
		
		// The user agent is built once here and reused by every data source for the playlist,
		// segments and subtitles.
		userAgent = Util.getUserAgent(mContext,"JALNELIN_OFFLINE_PLAYER");
		
	}
	
	private SurfaceHolder.Callback getSurfaceCallbacks(){
		return new SurfaceHolder.Callback(){
			
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				
				if(holder != null){
					// Creation and size changes both hand the current surface to the renderer, so
					// a surface that appears after the player was built is still attached.
					mSurface = holder.getSurface();
					updateVideoSurface();
				}
			}
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width,
					int height) {

				if(holder != null){
					mSurface = holder.getSurface();
					updateVideoSurface();
				}
			}
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				
				if(holder != null){
					// Detaching synchronously before this callback returns keeps the decoder from
					// drawing into a surface that is being torn down.
					mSurface = null;
					updateVideoSurface();
				}
			}	
		};
	}
	
	@Override
	public void setVideoURI(Uri uri){
		// A new URL starts from the beginning, so the position saved for the previous video is
		// dropped before the player is rebuilt.
		mLastPlayedPosition = 0;
		mUrl = uri.toString();
		setupPlayer();
	}
	
	private void updateAudio(){
		
		VtnLog.trace("OFFLINE_EXO", "updateAudio: "+mVolume);
		
		if(mAudioRenderer != null && mPlayer != null){
			// Blocks until the audio renderer has the volume, so the value is in place before the
			// method returns.
			mPlayer.blockingSendMessage(mAudioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME,mVolume);
		}
	}
	
	private void updateVideoSurface(){
		
		VtnLog.trace("OFFLINE_EXO", "updateVideoSurface: "+mVideoRenderer+":::"+mSurface);
			
		if(mVideoRenderer != null && mPlayer != null){
			if(mSurface == null){
				// Null is sent with a blocking call so the renderer has let go of the old surface
				// by the time surfaceDestroyed returns; a new surface can be sent without waiting.
				mPlayer.blockingSendMessage(mVideoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE,mSurface);
			}else{
				mPlayer.sendMessage(mVideoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE,mSurface);				
			}
		}
	}
	
	private void preparePlayer(){
		
		if(!mIsValidPlayer){
			return;			
		}
		VtnLog.trace("OFFLINE_EXO", "preparePlayer");
		
		// With no player a full rebuild is needed; with a player whose renderers exist but still
		// need preparing, only the playlist load and populate step is repeated.
		if(mPlayer == null){
			setupPlayer();
		} else if(playerNeedsPrepare && mVideoRenderer != null && mAudioRenderer != null){
			initPlayer();
		}
	}
	
	private void setupPlayer(){
		
		if(!mIsValidPlayer){
			return;			
		}
		
		// Any earlier player is released first, so at most one instance holds decoders at a time.
		releasePlayer();
		
		VtnLog.trace("OFFLINE_EXO", "setupPlayer");
		
		// Three renderer slots match the video, audio and optional text renderers that
		// populatePlayer passes to prepare.
		mPlayer = ExoPlayer.Factory.newInstance(3);
		
		initPlayer();
	}
	
	private void initPlayer(){
		
		if(!mIsValidPlayer){
			return;			
		}
		
		VtnLog.trace("OFFLINE_EXO", "initPlayer");
		
		// The playlist fetch is started from a worker thread, while its callback comes back on
		// mPlayerHandler's looper and the renderer build is posted to the view's thread.
		Thread thread = new Thread(new Runnable() {
	        @SuppressWarnings("null")
			@Override
	        public void run() {
	          
	          HlsPlaylistParser parser = new HlsPlaylistParser();
	          
	          ManifestFetcher<HlsPlaylist> playlistFetcher
	       		= new ManifestFetcher<HlsPlaylist>(mUrl, new DefaultUriDataSource(mContext, userAgent), parser);
	          
	          playlistFetcher.singleLoad(mPlayerHandler.getLooper(), new ManifestFetcher.ManifestCallback<HlsPlaylist>() {
	  			
		  			@Override
		  			public void onSingleManifest(final HlsPlaylist manifest) {
		  				VtnLog.trace("OFFLINE_EXO", "onSingleManifest: "+manifest.baseUri+","+manifest.type);
		  				
		  				if(mVideoView != null){
			  					
			  				// Building and preparing renderers is posted onto the view's thread;
			  				// if the view reference is null the loaded playlist is dropped.
			  				mVideoView.post(new Runnable() {
				  					@Override
				  					public void run() {
				  					 populatePlayer(manifest);
				  					}
			  				});
		  				}
		  			}
		  			
		  			@Override
		  			public void onSingleManifestError(IOException e) {
		  				VtnLog.d("OFFLINE_EXO", "onSingleManifestError");
		  				// Any retry already queued is cleared before a new one is posted, so
		  				// repeated failures leave one pending reload 4000 ms out instead of a
		  				// growing pile.
		  				mPlayerHandler.removeCallbacksAndMessages(null);
		  				mPlayerHandler.postDelayed(new Runnable(){
		  					@Override
		  					public void run() {
		  						initPlayer();
		  					}
		  				}, 4000);
		  			}
		  	  });
	        }
		});
		thread.start();	
	}
	
	private void populatePlayer(HlsPlaylist playlist){
		
		if(!mIsValidPlayer){
			return;			
		}
		
		// The player may have been released while the playlist loaded, for example by an error or
		// onDestroy; then the playlist is discarded.
		if(mPlayer == null){
			return;
		}
		
		VtnLog.trace("OFFLINE_EXO", "populatePlayer: "+playlist.baseUri+" , type: "+playlist.type);
		@SuppressWarnings("deprecation")
		LoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(65536));
				
		bandwidthMeter = new DefaultBandwidthMeter(mPlayerHandler , new BandwidthMeter.EventListener() {
			@Override
			public void onBandwidthSample(int elapsedMs, long bytes,
					long bitrateEstimate) {
				
				VtnLog.v("OFFLINE_EXO", "onBandwidthSample: "+elapsedMs +", "+bytes +", "+bitrateEstimate);
			}
		});
				
		DefaultUriDataSource uriDataSource =
				new DefaultUriDataSource(mContext, new TransferListener(){
					
					@Override
					public void onTransferStart() {
						VtnLog.v("OFFLINE_EXO", "onTransferStart");
					}
					
					@Override
					public void onBytesTransferred(int bytesTransferred) {
					}
					
					@Override
					public void onTransferEnd() {
						VtnLog.v("OFFLINE_EXO", "onTransferEnd");
					}
				}, userAgent);
		
		// The chunk source is subclassed only to log each chunk chosen after the normal selection
		// runs.
		HlsChunkSource hlsChunkSource =
				new HlsChunkSource(
						uriDataSource, mUrl, playlist,
						bandwidthMeter, null,
		                0){
			
					 @Override
					 public void getChunkOperation(TsChunk previousTsChunk, long seekPositionUs, long playbackPositionUs, ChunkOperationHolder out) {
						super.getChunkOperation(previousTsChunk, seekPositionUs, playbackPositionUs, out);
						vtnGetChunkOperation(previousTsChunk, seekPositionUs, playbackPositionUs, out);
					 }
				};
		// The sample source buffers up to 16777216 bytes (16 MiB) and reports its loads through
		// the listener below, where load errors start the reconnect loop.
		HlsSampleSource sampleSource =
				new HlsSampleSource(hlsChunkSource, loadControl,
						16777216, mPlayerHandler,
						getEventListenerHlsSampleSource(), 0);
		
		// Build the video and audio renderers.
		mVideoRenderer = new MediaCodecVideoTrackRenderer(mContext,
				sampleSource,
				MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 0,
				mPlayerHandler, getVtnVideoEventListener(), -1);
		mAudioRenderer = new MediaCodecAudioTrackRenderer(sampleSource);
		
			
		// The text renderer is rebuilt from the current subtitle path each time, so a path set
		// since the last build takes effect here.
		setupSubtitleRenderer();	
		
		playerNeedsPrepare = true;
        // Clearing playerNeedsPrepare here is what stops the reconnect loop on its next tick; the
        // three-renderer form is used only when a subtitle renderer was built.
        if (mPlayer != null && mVideoRenderer != null && mAudioRenderer != null) {
        	playerNeedsPrepare = false;
        	if(mTextTrackRenderer != null){
        		mPlayer.prepare(mVideoRenderer, mAudioRenderer, mTextTrackRenderer);
        	} else {
        		mPlayer.prepare(mVideoRenderer, mAudioRenderer);
        	}
        }
		
		updateVideoSurface();
		updateAudio();
		
		mPlayer.setPlayWhenReady(playWhenReady);
		// The old listener is removed before a new one is added, so repeated populates do not fire
		// prepared, completion or error callbacks twice.
		if(mExoPlayerListener != null){
			mPlayer.removeListener(mExoPlayerListener);
		}
		mExoPlayerListener = getExoPlayerListener();
		mPlayer.addListener(mExoPlayerListener);
		VtnLog.trace("OFFLINE_EXO", "playWhenReady: "+playWhenReady);
		
		// After a rebuild playback resumes at the saved position; for example a failure at 95000
		// ms makes the new player seek to 95000.
		if(mLastPlayedPosition > 0){
			seekTo(mLastPlayedPosition);
		}
	}
	
	private MediaCodecVideoTrackRenderer.EventListener getVtnVideoEventListener(){
		
		return new MediaCodecVideoTrackRenderer.EventListener() {
			
			@Override
			public void onDroppedFrames(int count, long elapsed) {
			}
			
			@Override
			public void onDrawnToSurface(Surface surface) {
			}
			
			@Override
			public void onDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
			}
			
			@Override
			public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
			}
			
			@Override
			public void onCryptoError(MediaCodec.CryptoException e) {
			}
			
			@Override
			public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
				VtnLog.trace("OFFLINE VIDEO: width: "+width+" , height: "+height);
				onVtnVideoSizeChanged(width, height);
			}
			
		};
	}
	
	/**
	 * Only logs the chunk the chunk source picked; it leaves the chosen operation unchanged.
	 */
	private void vtnGetChunkOperation(TsChunk previousTsChunk, long seekPositionUs, long playbackPositionUs, ChunkOperationHolder out){
		
		if(out != null && out.chunk != null){
			VtnLog.trace("CHUNK obj: "+out.chunk.parentId+" , "+out.chunk.trigger+" , "+out.chunk.type+" , "+(out.chunk instanceof TsChunk)+" , "+out.chunk);
		}
	}
	
	private ExoPlayer.Listener getExoPlayerListener(){
		return new ExoPlayer.Listener(){
			@Override
			public void onPlayerStateChanged(boolean playWhenReady,
					int playbackState) {
				String log = "onPlayerStateChanged: "+playWhenReady+","+playbackState+"=";
				switch (playbackState) {
					case ExoPlayer.STATE_IDLE:
						log += "IDLE";
					break;
					case ExoPlayer.STATE_BUFFERING:
						log += "BUFFERING";
					break;
					case ExoPlayer.STATE_PREPARING:
						log += "PREPARING";
						mFireOnPreparingEvent = true;
					break;
					case ExoPlayer.STATE_READY:
						log += "READY";
						// A READY reached after preparing fires onPrepared and seeks again to the
						// saved position, covering a seek issued from populatePlayer before the
						// duration was known.
						if(mFireOnPreparingEvent){
							mFireOnPreparingEvent = false;
							if(mOnPreparedListener != null){
								// The player is not passed to the listener
								mOnPreparedListener.onPrepared(null);
							}
							if(mLastPlayedPosition > 0){
								seekTo(mLastPlayedPosition);
							}							
						}
					break;
					case ExoPlayer.STATE_ENDED:
						log += "ENDED";
						if(mOnCompletionListener != null){
							// The player is not passed to the listener
							mOnCompletionListener.onCompletion(null);
						}
					break;
					default:
						log += "UNKNOWN";
					break;
				}
				VtnLog.trace("OFFLINE_EXO", log);
			}
			
			@Override
			public void onPlayerError(ExoPlaybackException e) {
				VtnLog.trace("OFFLINE_EXO", "onPlayerError: "+e.getLocalizedMessage());
				// The failed player is released, which also forces a rebuild on the next prepare,
				// and the reconnect loop is started only when playback is wanted.
				playerNeedsPrepare = true;
				releasePlayer();
				reconnectPlayer();
				if(mOnErrorListener != null){
					// The player is not passed to the listener
					mOnErrorListener.onError(null, 0, 0);
					// The error listener is cleared after its first call, so later errors from
					// retried players reach no listener until one is set again.
					mOnErrorListener = null;
				}
				
			}
			
			@Override
			public void onPlayWhenReadyCommitted() {
				VtnLog.d("OFFLINE_EXO", "onPlayWhenReadyCommitted");
			}

		};
	}
	
	private HlsSampleSource.EventListener getEventListenerHlsSampleSource(){
		
		return new HlsSampleSource.EventListener() {
			@Override
			public void onUpstreamDiscarded(int sourceId,
					long mediaStartTimeMs,
					long mediaEndTimeMs) {
			}
			
			@Override
			public void onLoadStarted(int sourceId,long length, int type, int trigger,
					Format format, long mediaStartTimeMs, long mediaEndTimeMs) {
				VtnLog.logger("OFFLINE_EXO", "onLoadStarted: "+sourceId+", "+((format != null) ? format.bitrate : "")+", "+((format != null) ? format.height : ""));
			}
			
			@Override
			public void onLoadError(int sourceId,IOException e) {
				VtnLog.trace("OFFLINE_EXO", "onLoadError: "+sourceId+","+e.getLocalizedMessage());
				e.printStackTrace();
				// Unlike onPlayerError the player is kept, so the retry takes preparePlayer's
				// reload branch and prepares the same player with fresh renderers.
				playerNeedsPrepare = true;
				reconnectPlayer();
			}
			
			@Override
			public void onLoadCompleted(int sourceId,long bytesLoaded, int type, int trigger,
					Format format, long mediaStartTimeMs, long mediaEndTimeMs,
					long elapsedRealtimeMs, long loadDurationMs) {
				VtnLog.logger("OFFLINE_EXO", "onLoadCompleted: "+sourceId+", "+loadDurationMs+", "+((format != null) ? format.bitrate : "")+", "+((format != null) ? format.height : ""));				
			}
			
			@Override
			public void onLoadCanceled(int sourceId,long bytesLoaded) {
				VtnLog.d("OFFLINE_EXO", "onLoadCanceled: "+sourceId+","+bytesLoaded);
			}
			
			@Override
			public void onDownstreamFormatChanged(int trigger, Format format,
					int trackSelectionReason, long mediaTimeMs) {
				VtnLog.logger("OFFLINE_EXO", "onDownstreamFormatChanged: "+trigger+", "+mediaTimeMs+", "+((format != null) ? format.bitrate : "")+", "+((format != null) ? format.height : ""));				
			}
			
		};
	}
	
	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener	listener){
		mOnCompletionListener = listener;
	}
	
	@Override
	public void setOnErrorListener(MediaPlayer.OnErrorListener	listener){
		mOnErrorListener = listener;
	}
	
	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener){
		mOnPreparedListener = listener;
	}
	
	abstract protected void onVtnVideoSizeChanged(int width, int height);
	
	/**
	 * Keeps the screen on while playback is wanted and lets it sleep when paused; contexts that
	 * are not activities are left untouched.
	 */
	private void onVtnPlaybackStateChanged(){
		
		if (playWhenReady) {
			
			try {
				if(mContext != null && mContext instanceof Activity){
					((Activity)mContext).getWindow().addFlags(
																WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			} catch (NullPointerException e) {
				// No window available; nothing to update
			}
				
		} else {
			
			try {
				if(mContext != null && mContext instanceof Activity){
					((Activity)mContext).getWindow().clearFlags(
																WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			} catch (NullPointerException e) {
				// No window available; nothing to update
			}
			
					
		}
		
	}
	
	@Override
	public void start() {
		VtnLog.d("OFFLINE_EXO", "start");
		playWhenReady = true;
		// Builds or re-prepares the player when needed before applying the play flag, then sends
		// the surface again in case it changed while paused.
		preparePlayer();
		if(mPlayer != null){
			mPlayer.setPlayWhenReady(playWhenReady);
			updateVideoSurface();
		}
		
		onVtnPlaybackStateChanged();
	}

	@Override
	public void pause() {
		VtnLog.d("OFFLINE_EXO", "pause");
		// Only the play flag changes; the player and its buffers are kept, so start resumes
		// without a rebuild.
		playWhenReady = false;
		if(mPlayer != null){
			mPlayer.setPlayWhenReady(playWhenReady);
		}
		
		onVtnPlaybackStateChanged();
			
	}
	
	private void releasePlayer() {
		VtnLog.d("OFFLINE_EXO", "releasePlayer");
        if (mPlayer != null) {
            // The current play flag is applied before release, and playerNeedsPrepare is set so
            // the next prepare rebuilds from scratch.
            mPlayer.setPlayWhenReady(playWhenReady);
            mPlayer.release();
            mPlayer = null;
            playerNeedsPrepare = true;            
        }
    }

	@Override
	public int getDuration() {
		// Returns 0 when no player exists, which also makes seekTo ignore every request.
		return (mPlayer != null) ? (int)(mPlayer.getDuration()/__DURATION_DIFF_FOR_SECS) : 0;
	}
	
	@Override
	public int getCurrentPosition() {
		
		int value = (mPlayer != null) ? (int)(mPlayer.getCurrentPosition()/__DURATION_DIFF_FOR_SECS): 0;
		value = (mPlayer != null) ? value : 0;
		
		// Only positive positions are cached, so a 0 read during a rebuild does not wipe the saved
		// resume point.
		if(value > 0){
			mLastPlayedPosition = value;
		}
		
		return value;
	}
	
	@Override
	public int getBufferPercentage() {
		return getCurrentPosition();
	}

	@Override
	public void seekTo(int seekSecs) {
		VtnLog.trace("OFFLINE_EXO", "LIVE SEEK req: "+seekSecs);
		// Requests outside 0 up to the duration are ignored; for example with a 120000 duration,
		// seekTo(130000) does nothing and seekTo(0) seeks but keeps the saved position.
		if (getDuration() > seekSecs && seekSecs >= 0) {
			if(mPlayer != null){
				if(seekSecs > 0){
					mLastPlayedPosition = seekSecs*__DURATION_DIFF_FOR_SECS;
				}
				VtnLog.trace("OFFLINE_EXO", "LIVE SEEK: "+seekSecs);
				mPlayer.seekTo(seekSecs*__DURATION_DIFF_FOR_SECS);
			}
		}
	}

	@Override
	public boolean isPlaying() {
		// Counts as playing only when play is requested and the player is READY or BUFFERING;
		// PREPARING, IDLE and ENDED report false.
		return (mPlayer != null && mPlayer.getPlayWhenReady() && 
				(mPlayer.getPlaybackState() == ExoPlayer.STATE_READY || mPlayer.getPlaybackState() == ExoPlayer.STATE_BUFFERING));
	}
	
	private void reconnectPlayer(){
		
		if(!mIsValidPlayer){
			return;			
		}
		
		// Retries run only while playback is wanted and a prepare is pending; any earlier queued
		// retry is replaced.
		if(playWhenReady && playerNeedsPrepare){
			
			mReconnectHandler.removeCallbacksAndMessages(null);
			mReconnectHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					VtnLog.trace("OFFLINE_EXO", "reconnectPlayer trigger");
					if(playerNeedsPrepare){
						VtnLog.trace("OFFLINE_EXO", "reconnectPlayer ready");
						// preparePlayer starts an asynchronous reload, so playerNeedsPrepare is
						// usually still true when reconnectPlayer runs next; that queues another
						// check 5000 ms later, which stops once populatePlayer has prepared the
						// player.
						preparePlayer();
						reconnectPlayer();
					} else {
						VtnLog.trace("OFFLINE_EXO", "reconnectPlayer trigger fails");
					}
				}
			}, 5000);
		} else{
			VtnLog.trace("OFFLINE_EXO", "reconnectPlayer failed");
		}
		
	}
	
	@Override
	public void onDestroy(){
		// The flag is cleared before pending work is dropped, so a callback already running stops
		// at its validity check instead of building a new player.
		mIsValidPlayer = false;
		mReconnectHandler.removeCallbacksAndMessages(null);
		mPlayerHandler.removeCallbacksAndMessages(null);
		releasePlayer();
	}
	
	@Override
	public void setupSubtitlePath(String langCode, String filePath){
		mSubtitleFileURL = filePath;
		// The path is used by the next populatePlayer; an empty or null path leaves the show flag
		// as it was and builds no text renderer.
		if(mSubtitleFileURL != null && mSubtitleFileURL.length() > 0){
			mCanShowSubtitle = true;
		}
	}
	
	private void setupSubtitleRenderer(){
		
		MediaFormat textFormat;
		SingleSampleSource textTrackDataSource;
		DefaultUriDataSource textTrackUriDataSource;
		// Reset first so a missing subtitle path leaves no renderer from an earlier build.
		mTextTrackRenderer = null;
		
		if(mSubtitleFileURL != null && mSubtitleFileURL.length() > 0){
			
			Uri textDataUri = Uri.parse(mSubtitleFileURL);
			
			textTrackUriDataSource =
					new DefaultUriDataSource(mContext, bandwidthMeter, userAgent);
			
			// SubRip text with no track id, bitrate or language; the duration argument is passed
			// as the library's duration constant.
			textFormat =
					MediaFormat
					.createTextFormat(MediaFormat.NO_VALUE,
							MimeTypes.APPLICATION_SUBRIP, MediaFormat.NO_VALUE,
							-2L, null);
	    
			textTrackDataSource = new SingleSampleSource(textDataUri, textTrackUriDataSource,
	    			textFormat);
			
			mTextTrackRenderer =
					new TextTrackRenderer(textTrackDataSource,  new TextRenderer() {

						@Override
						public void onCues(List<Cue> cues) {
							VtnLog.logger("OFFLINE_EXO","SUBTITLE: "+cues);
							// Each cue update first clears the shown text, so an empty cue list
							// hides the previous line; each cue's text is then sent separately.
							fireOnSubtitleTextTrigger("");
							if(cues != null){
								for(int i = 0 ; i < cues.size(); i++){
									try {
										VtnLog.logger("OFFLINE_EXO","SUBTITLE: "+cues.get(i).text);
										fireOnSubtitleTextTrigger(String.valueOf(cues.get(i).text));
									} catch (NullPointerException e) {
										VtnLog.e(e.getMessage());
									}
				                }								
							}
			            }
					}, mPlayerHandler.getLooper());
		}
	}
	
	private void fireOnSubtitleTextTrigger(String text){
		// Text is forwarded only while a subtitle path is set and display is enabled; otherwise
		// the subclass gets an empty string, which hides any line.
		if(mSubtitleFileURL != null && mCanShowSubtitle){
			OnSubtitleText(text);
		} else {
			OnSubtitleText("");
		}
	}
	
	abstract public void OnSubtitleText(String str);
	
	@Override
	public void setupVideoOfflineNodeObject(VtnNodeOfflineVideo obj){
		mVtnNodeOfflineVideo = obj;
	}
	@Override
	public void reqSubtitleToggle(){
				
		// The dialog is shown only when the offline item lists at least one subtitle, and it
		// starts from the language last picked.
		if(mVtnNodeOfflineVideo != null){
			List<VtnNodeDownloadSubtitle> subtitles = mVtnNodeOfflineVideo.getSubtitleList();
			if(subtitles != null && subtitles.size() > 0){
				VtnOfflineDialogUtils.showSubtitleSelection(mContext, 
						subtitles, mSubtitleLangCode,
						new VtnOfflineDialogUtils.VtnSubtitleSelector(){
						@Override
						public void onSubtitleChanged(String lang_code) {
							mSubtitleLangCode = lang_code;
							// Choosing "NONE" hides subtitles at once without rebuilding the
							// player; the text renderer keeps running but its output is blanked.
							if("NONE".equals(mSubtitleLangCode)){
								mCanShowSubtitle = false;
								fireOnSubtitleTextTrigger("");
							} else if(mVtnNodeOfflineVideo != null){
								mCanShowSubtitle = true;
								String localPath = mVtnNodeOfflineVideo.getLocalSubtitlePath(mSubtitleLangCode);
								// Only a different local file triggers a reload, which rebuilds
								// every renderer with the new subtitle track and resumes from the
								// saved position; choosing the current file again only re-enables
								// display.
								if(localPath != null && 
										!localPath.equals(mSubtitleFileURL)){
									mSubtitleFileURL = localPath;
									initPlayer();
								}
							}
						}
					});
			}
		}
	}
}
