/*
 * Discovers Chromecast receivers through MediaRouter and plays one media URL on the selected
 * receiver, using the Cast SDK's GoogleApiClient and RemoteMediaPlayer. onCreate builds a route
 * selector and starts scanning; routes that come and go reach the CastControlApi listener as
 * ChromecastDevice objects or device ids. Selecting a route creates and connects the API client.
 * onConnected then launches the default media receiver, and on success initMediaPlayer wires the
 * status callbacks and loads the stored URL. Because the URL is kept in mediaUrl until a player
 * exists, loadMedia and session setup can finish in either order. A drop from playing to idle goes
 * to listener.playerStateChanged, and disconnects and failures go through teardown.
 */
package com.jalnelin.cast.chromecast;

import android.content.Context;
import android.os.Bundle;

import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import app.device.PlayerLog;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.jalnelin.cast.core.BaseChromecastController;
import com.jalnelin.cast.CastControlApi;
import com.jalnelin.cast.core.CastMediaStatus;
import com.jalnelin.cast.core.CastSessionApi;

import java.io.IOException;

public class ChromecastController extends BaseChromecastController implements CastSessionApi {

    private MediaRouter mediaRouter;
    private MediaRouter.Callback routeCallback;
    private MediaRouteSelector routeSelector;
    private String tag = ChromecastController.class.getSimpleName();
    /**
     * The stock Cast receiver app. It is used both to filter routes in onCreate and to launch the
     * receiver.
     */
    private String appId = CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID;
    private GoogleApiClient apiClient;
    /**
     * Set only after launchApplication succeeds. teardown stops the receiver app only while this
     * is set.
     */
    private boolean launched = false;
    private String sessionId;
    private String mediaUrl;
    private String mediaTitle;
    private RemoteMediaPlayer mediaPlayer;
    /**
     * Set when the connection is suspended, so the next onConnected skips launching again.
     */
    private boolean reconnecting;
    /**
     * Passed to load, so media starts playing as soon as it loads.
     */
    private boolean autoplay = true;
    /**
     * True while the receiver reports buffering, paused or playing. Its fall to false is what
     * moves the queue on.
     */
    private boolean playing = false;
    /**
     * Replaced on each loadMedia and refreshed in place by getStats.
     */
    private CastMediaStatus stats;
    /**
     * A disconnect of the receiver app tears the session down. Status and volume changes are only
     * logged, and only while the client is connected.
     */
    private Cast.Listener castListener = new Cast.Listener() {
        @Override public void onApplicationDisconnected(int statusCode) {
            PlayerLog.error(tag, "onApplicationDisconnected: " + statusCode);
            teardown();
        }
        @Override public void onApplicationStatusChanged() {
            if (apiClient != null && apiClient.isConnected()) {
                PlayerLog.debug(tag, "onApplicationStatusChanged: "
                        + Cast.CastApi.getApplicationStatus(apiClient));
            }
        }
        @Override public void onVolumeChanged() {
            try {
                if (apiClient != null && apiClient.isConnected()) {
                    PlayerLog.debug(tag, "onVolumeChanged: " + Cast.CastApi.getVolume(apiClient));
                }
            } catch (IllegalStateException e) {
            }
        }
    };
    private CastDevice castDevice;
    /**
     * Turns MediaRouter route events into listener calls, and selection into the start or end of a
     * session.
     */
    private final class MediaRouteCallback extends MediaRouter.Callback {

        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo routeInfo) {
            super.onRouteAdded(router, routeInfo);
            if (routeInfo != null) {
                // Routes whose extras carry no CastDevice give null and are not reported.
                CastDevice device = CastDevice.getFromBundle(routeInfo.getExtras());
                PlayerLog.verbose(tag, "CastDevice: " + device);
                if(device != null) {
                    listener.onCastDeviceAdded(new ChromecastDevice(routeInfo, device, ChromecastController.this));
                }
            }
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo info) {
            super.onRouteChanged(router, info);
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo routeInfo) {
            super.onRouteRemoved(router, routeInfo);
            if (routeInfo != null) {
                CastDevice device = CastDevice.getFromBundle(routeInfo.getExtras());
                PlayerLog.verbose(tag, "CastDevice: " + device);
                if(device != null) {
                    listener.onCastDeviceRemoved(device.getDeviceId());
                }
            }
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
           // Kept for createApiClient, which returns early when it is null.
           castDevice = CastDevice.getFromBundle(route.getExtras());
           PlayerLog.verbose(tag, "onRouteSelected: " + castDevice);
            route.getId();
           //Start our own custom player:
            createApiClient();
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
            // Stops any launched receiver app and drops the client before the device is forgotten.
            teardown();
            PlayerLog.verbose(tag, "onRouteUnselected");
            castDevice = null;
        }
    }
    /**
     * Does no routing work. onCreate must run first, because selectRoute and addRouteCallback use
     * mediaRouter without a null check.
     */
    public ChromecastController(Context context, CastControlApi listener) {
        super(context, listener);
    }

    /**
     * castListener is bound to this device through the options. Connection results arrive in
     * ConnectionCallbacksHandler or ConnectionFailedHandler.
     */
    private void createApiClient() {
        if (castDevice == null) {
            return;
        }
        
        Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions.builder(castDevice, castListener);
        ConnectionCallbacksHandler connectionCallbacks = new ConnectionCallbacksHandler();
        ConnectionFailedHandler connectionFailedListener = new ConnectionFailedHandler();
        
        apiClient = new GoogleApiClient.Builder(context).addApi(Cast.API, apiOptionsBuilder.build())
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionFailedListener)
                .build();
        // Asynchronous: nothing is launched until onConnected runs.
        apiClient.connect();
    }
    
    /**
     * Does nothing until the URL, client and player all exist. In the normal flow it is called
     * from loadMedia, often too early, and again from initMediaPlayer once the session is up.
     */
    private void loadCurrentMedia() {
        if (mediaUrl == null || apiClient == null || mediaPlayer == null) {
            return;
        }

        // Every URL is sent as buffered MP4 content, with mediaTitle as its only metadata.
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, mediaTitle);

        MediaInfo mediaInfo = new MediaInfo.Builder(mediaUrl)
                .setContentType("video/mp4")
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(mediaMetadata)
                .build();
        
        try {
            // Only a successful result is acted on, by logging it.
            mediaPlayer.load(apiClient, mediaInfo, autoplay).setResultCallback(
                    new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                        @Override public void onResult(RemoteMediaPlayer.MediaChannelResult ret) {
                            if (ret.getStatus().isSuccess()) {
                                PlayerLog.verbose(tag, "Media loaded successfully");
                            }
                        }
                    });
        } catch (IllegalStateException e) {
            PlayerLog.error(tag, "Problem occurred with media during loading: " + e);
        } catch (Exception e) {
            PlayerLog.error(tag, "Problem opening media during loading: " + e);
        }
    }
    
    private void resumeSession() {
    // Session resume is not handled.
    }
    
    /**
     * Must run after launchApplication succeeds, because it registers the media channel and
     * requests status on apiClient.
     */
    private void initMediaPlayer() {
        mediaPlayer = new RemoteMediaPlayer();
        mediaPlayer.setOnStatusUpdatedListener(
                new RemoteMediaPlayer.OnStatusUpdatedListener() {
                    @Override public void onStatusUpdated() {
                        MediaStatus mediaStatus = mediaPlayer.getMediaStatus();
                        if (mediaStatus != null) {
                            mediaStatus.getPlayerState();

                            PlayerLog.verbose(tag, "onStatusUpdated: "+ mediaStatus.getPlayerState());
                            // Example: PLAYING then IDLE gives prevPlaying true and playing false,
                            // so the listener fires once. A second IDLE fires nothing, and IDLE
                            // before any play never fires.
                            boolean prevPlaying = playing;
                            switch (mediaStatus.getPlayerState()) {
                                case MediaStatus.PLAYER_STATE_BUFFERING:
                                case MediaStatus.PLAYER_STATE_PAUSED:
                                case MediaStatus.PLAYER_STATE_PLAYING:
                                    playing = true;
                                    break;
                                case MediaStatus.PLAYER_STATE_IDLE:
                                case MediaStatus.PLAYER_STATE_UNKNOWN:
                                default:
                                    playing = false;
                                    break;
                            }
                            //Trigger next video
                            if(!playing && prevPlaying != playing) {
                                listener.playerStateChanged();
                            }
                        }
                    }
                });

        mediaPlayer.setOnMetadataUpdatedListener(
                new RemoteMediaPlayer.OnMetadataUpdatedListener() {
                    @Override public void onMetadataUpdated() {
                        MediaInfo info = mediaPlayer.getMediaInfo();
                        if (info != null) {
                            MediaMetadata metadata = info.getMetadata();
                            if (metadata != null) {
                                PlayerLog.verbose(tag, "onMetadataUpdated: " + metadata.getMediaType());
                            }
                        }
                    }
                });

        try {
            // Registers mediaPlayer for messages on its namespace. The status and metadata
            // listeners above are driven by these messages.
            Cast.CastApi.setMessageReceivedCallbacks(apiClient,
                    mediaPlayer.getNamespace(), mediaPlayer);
        } catch (IOException e) {
            PlayerLog.error(tag, "Exception while creating media channel: " + e);
        }

        mediaPlayer.requestStatus(apiClient).setResultCallback(
                new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                    @Override public void onResult(RemoteMediaPlayer.MediaChannelResult
                            mediaChannelResult) {
                        if (!mediaChannelResult.getStatus().isSuccess()) {
                            PlayerLog.error(tag, "Failed to request status.");
                        }
                    }
                });

        // Plays whatever loadMedia stored before the session was ready.
        loadCurrentMedia();
    }
    
    /**
     * Stops the receiver app and disconnects only if a launch succeeded and the client is
     * connected or connecting. Otherwise the client reference is simply dropped. mediaPlayer,
     * playing and mediaUrl keep their values.
     */
    private void teardown() {
        PlayerLog.debug(tag, "teardown");
        if (apiClient != null) {
            if (launched) {
                // Terminate the app
                if (apiClient.isConnected() || apiClient.isConnecting()) {
                    Cast.CastApi.stopApplication(apiClient, sessionId);
                    apiClient.disconnect();
                }
                launched = false;
            }
            apiClient = null;
        }
        castDevice = null;
        reconnecting = false;
        sessionId = null;
    }

    @Override
    public void onDestroy() {
        // Stops route events first, so teardown is not followed by new device reports.
        if (mediaRouter != null && routeCallback != null) {
            mediaRouter.removeCallback(routeCallback);
        }
        teardown();
    }

    @Override
    public void onCreate() {
        // Discovery takes Cast routes for appId plus live-audio and remote-playback routes.
        // onRouteAdded reports only those that carry a CastDevice.
        mediaRouter = MediaRouter.getInstance(context);
        MediaRouteSelector.Builder builder = new MediaRouteSelector.Builder();
        builder.addControlCategory(CastMediaControlIntent.categoryForCast(appId));
        builder.addControlCategory(MediaControlIntent.CATEGORY_LIVE_AUDIO);
        builder.addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
        routeSelector = builder.build();
        routeCallback = new MediaRouteCallback();

        addRouteCallback();
        PlayerLog.verbose(tag, "onCreate");
    }

    public void selectRoute(MediaRouter.RouteInfo routeInfo) {
        // Selecting a route fires onRouteSelected, which starts the connection.
        mediaRouter.selectRoute(routeInfo);
    }

    /**
     * Resets stats and stores the media, then tries to load it. If the session is not ready yet,
     * initMediaPlayer loads it later.
     */
    public void loadMedia(String mediaUrl, String mediaTitle) {
        stats = new CastMediaStatus();
        setMediaInfo(mediaUrl, mediaTitle);
        loadCurrentMedia();
    }

    @Override
    public void resumeScan() {
        // Re-adds the same callback with the scan flags. A NullPointerException from the router is
        // dropped.
        if(mediaRouter != null && routeSelector != null && routeCallback != null) {
            try {
                mediaRouter.addCallback(routeSelector, routeCallback,
                        MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN | MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
            } catch (NullPointerException e) {
                // ignored
            }
        }
    }

    private class ConnectionCallbacksHandler implements GoogleApiClient.ConnectionCallbacks {

        @Override public void onConnected(Bundle connectionHint) {
            // After a suspension the receiver session is taken to still be running, and no new
            // launch is made.
            if (reconnecting) {
                reconnecting = false;
                resumeSession();
            } else {
                try {
                    // With relaunchIfRunning set to false, an instance of appId that is already
                    // running is joined instead of restarted.
                    Cast.CastApi.launchApplication(apiClient, appId, false)
                            .setResultCallback(
                                    new ResultCallback<Cast.ApplicationConnectionResult>() {
                                        @Override public void onResult(
                                                Cast.ApplicationConnectionResult result) {
                                            Status status = result.getStatus();
                                            if (status.isSuccess()) {
                                                ApplicationMetadata applicationMetadata =
                                                        result.getApplicationMetadata();
                                                String sessionId = result.getSessionId();
                                                String applicationStatus =
                                                        result.getApplicationStatus();
                                                boolean wasLaunched = result.getWasLaunched();
                                                // Marks the session as launched and keeps its id for
                                                // stopApplication in teardown.
                                                ChromecastController.this.launched = true;
                                                ChromecastController.this.sessionId = sessionId;

                                                initMediaPlayer();
                                            } else {
                                                PlayerLog.error(tag, "launchApplication failed: "
                                                        +  status);
                                                teardown();
                                            }
                                        }
                                    });
                } catch (Exception e) {
                    // A launch exception is only logged. The client stays connected with launched
                    // false.
                    PlayerLog.error(tag, "Failed to launch application : " + e);
                }
            }
        }

        @Override public void onConnectionSuspended(int cause) {
            // GoogleApiClient reconnects by itself, and onConnected then takes the reconnecting
            // branch.
            reconnecting = true;
        }
    }

    private class ConnectionFailedHandler implements GoogleApiClient.OnConnectionFailedListener {

        @Override public void onConnectionFailed(ConnectionResult result) {
            PlayerLog.error(tag, "onConnectionFailed: " + result);
            teardown();
        }
    }

    public void setMediaInfo(String mediaUrl, String mediaTitle) {
        // Stores without loading. loadMedia or initMediaPlayer does the actual load.
        this.mediaUrl = mediaUrl;
        this.mediaTitle = mediaTitle;
    }

    public void addRouteCallback() {
        // Requests active scan and discovery. updateSelectedRoute then falls back to the default
        // route if the selected one no longer matches the selector.
        mediaRouter.addCallback(routeSelector, routeCallback,
                MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN | MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
        mediaRouter.updateSelectedRoute(routeSelector);
    }

    public CastMediaStatus getStats() {
        String msg = "";
        if (mediaPlayer != null) {
            // Builds a log line of duration, position and content id from the raw millisecond
            // values.
            msg = mediaPlayer.getStreamDuration() + "";
            msg += ", " + mediaPlayer.getApproximateStreamPosition() + "";
            if (mediaPlayer.getMediaInfo() != null) {
                msg += ", " + mediaPlayer.getMediaInfo().getContentId();
            }
        }
        PlayerLog.pollLog("CAST_STATS", msg);

        // One CastMediaStatus is reused across calls. Without a player, the last values, or a
        // fresh object, are returned.
        if (stats == null) stats = new CastMediaStatus();
        if (mediaPlayer != null) {
            // Milliseconds are truncated to whole seconds: 125400 becomes 125.
            stats.setDuration(mediaPlayer.getStreamDuration() / 1000);
            stats.setPosition(mediaPlayer.getApproximateStreamPosition() / 1000);
            if (mediaPlayer.getMediaInfo() != null) {
                stats.setContentId(mediaPlayer.getMediaInfo().getContentId());
            }
        }
        return stats;
    }

    public boolean isPlaying() {
        return playing;
    }
}
