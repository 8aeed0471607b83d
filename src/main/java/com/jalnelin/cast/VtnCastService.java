/*
 * Android service that keeps a queue of PlaylistItems and feeds it to a new CastPlayer, one item
 * at a time. Clients either bind through LocalBinder or start it with CastUtil.connect, which
 * hands over the app key. Every queue call goes through enqueue. It rejects duplicates, broadcasts
 * an update and calls playNext only when queueBusy shows nothing is in progress. When the active
 * device leaves its play state, playerStateChanged first lets the current CastPlayer advance; if
 * that fails, it clears queueBusy and dequeues the next item.
 */
package com.jalnelin.cast;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.device.PlayerLog;
import com.jalnelin.cast.api.CastController;
import com.jalnelin.cast.core.BaseCastService;
import com.jalnelin.cast.core.CastPlayerState;
import com.jalnelin.player.R;
import com.jalnelin.player.cast.adapter.PlaylistItem;
import com.jalnelin.player.cast.CastPlayer;
import com.jalnelin.utils.VtnMeta;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;

public class VtnCastService extends BaseCastService implements CastController {

    /**
     * Set when an item is dequeued for play and cleared by playerStateChanged or by an item
     * without an id. While it is set, enqueue only adds to the list.
     */
    private boolean queueBusy = false;
    private final IBinder binder = new LocalBinder();
    private CastPlayer castPlayer;
    /**
     * Returned as-is by getPlaylist, so callers see the live list. It holds pending items only,
     * head first.
     */
    List<PlaylistItem> playlist = new ArrayList<PlaylistItem>();

    public class LocalBinder extends Binder {

        protected CastControlApi getService() {
            return VtnCastService.this;
        }

    }

    /**
     * With no context, child-directed treatment is assumed.
     */
    private boolean isChildDirected(Context context) {
        if (context != null) {
            return context.getResources().getBoolean(R.bool.vtn_child_directed_treatment_app);
        }
        return true;
    }

    /**
     * Returns false for null or duplicate input, without broadcasting. priorityPlay puts the item
     * at the head so it is dequeued next.
     */
    private boolean enqueue(PlaylistItem videoId, boolean priorityPlay) {
        if (videoId == null) return false;
        for (PlaylistItem e : playlist) {
            if (e.equals(videoId)) {
                return false;
            }
        }
        if (priorityPlay) playlist.add(0, videoId);
        else playlist.add(videoId);
        CastUtil.sendCastBroadcast(getApplicationContext(), "MSG_PLAY_QUEUE_UPDATED");
        // Starts playback only when idle. Otherwise the item waits until playerStateChanged calls
        // playNext.
        if (!queueBusy) {
            queueBusy = true;
            playNext();
        }
        return true;
    }

    private void playNext() {
        if (playlist.size() > 0) {
            // The item leaves the list before it plays, so the list holds only pending items and
            // isEnqueued is false for the current one.
            PlaylistItem next = playlist.remove(0);
            String videoId = next.getId();
            PlayerLog.verboseLog("dequeue: " + videoId + ", Pending queue size: " + playlist.size());
            if (videoId != null) {
                // Each item gets a fresh CastPlayer that replaces the previous one.
                // playerStateChanged asks this one to advance.
                castPlayer = new CastPlayer(getApplicationContext(), this, getAppKey(), isChildDirected(getApplicationContext()));
                VtnMeta vtnmeta = new VtnMeta();
                castPlayer.startCast(videoId, vtnmeta);
            } else {
                // An item without an id is dropped and the queue goes idle. The rest wait for the
                // next enqueue to call playNext.
                queueBusy = false;
            }
            CastUtil.sendCastBroadcast(getApplicationContext(), "MSG_PLAY_QUEUE_UPDATED");
        } else {
            // Reached from playerStateChanged when the queue runs out. queueBusy is already false
            // there, so the next enqueue restarts playback.
            PlayerLog.verboseLog("No item in cast queue");
        }
    }

    @Override
    public CastDeviceApi getActiveDevice() {
        return mActiveDevice;
    }

    protected String getAppKey() {
        return JALNELIN_APP_KEY;
    }

    @Override
    public HashMap<String, CastDeviceApi> getCastDevices() {
        return mDevices;
    }

    @Override
    public CastPlayerState getCastPlayerState() {
        return mVtnCastPlayerState;
    }

    @Override
    public List<PlaylistItem> getPlaylist() {
        return playlist;
    }

    @Override
    public boolean isEnqueued(String videoId) {
        // The probe carries empty strings for its other fields, so a match depends on what
        // PlaylistItem.equals compares.
        PlaylistItem videoItem = new PlaylistItem(videoId, "","");
        for (PlaylistItem element : playlist) {
            if (element.equals(videoItem)) return true;
        }
        return false;
    }

    @Override
    public void loadVideoByKey(String mediaKey, Object o) {
        if(o instanceof PlaylistItem) {
            PlaylistItem videoId = (PlaylistItem) o;
            // Same as queueNextVideoByKey: the item goes to the head of the queue.
            enqueue(videoId, true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind also calls notifyCastDevicesCount for the new client.
        notifyCastDevicesCount();
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY, the system can restart the service with a null intent. The key
        // already stored is then kept.
        if (intent != null) {
            String appKey = intent.getStringExtra("JALNELIN_APP_KEY");
            if (appKey != null) {
                PlayerLog.verbose(TAG, "App key received");
                setAppKey(appKey);
            }
        }
        notifyCastDevicesCount();

        return START_STICKY;
    }

    @Override
    public void playerStateChanged() {
        PlayerLog.debug("playerStateChanged");
        // Acts only once the active device reports that it is not playing. ChromecastController
        // calls this when playback goes from playing to not playing.
        if(mActiveDevice != null && !mActiveDevice.isInPlayState()) {
            PlayerLog.debug("playerStateChanged: !isInPlayState");
            if (castPlayer != null) {
                // If advance returns true, the CastPlayer moved on by itself and the queue is left
                // as it is.
                if(castPlayer.advance()) {
                    PlayerLog.debug("playerStateChanged: moveToNextVideo");
                    return;
                } else {
                    PlayerLog.debug("playerStateChanged: moveToNext item");
                }
            }
            // Clearing queueBusy before playNext means that, when the queue is empty, a later
            // enqueue restarts playback.
            queueBusy = false;
            playNext();
        }
    }

    @Override
    public void queueNextVideoByKey(String mediaKey, Object o) {
        if(o instanceof PlaylistItem) {
            PlaylistItem videoId = (PlaylistItem) o;
            enqueue(videoId, true);
        }
    }

    @Override
    public void queueVideoByKey(String mediaKey, Object o) {
        if(o instanceof PlaylistItem) {
            PlaylistItem videoId = (PlaylistItem) o;
            enqueue(videoId, false);
        }
    }

    @Override
    public void removeFromQueue(String videoId) {
        PlaylistItem videoItem = new PlaylistItem(videoId,"","");
        // Looks for a match first. If there is none, the probe becomes null, so remove takes
        // nothing out of the list, but the update is still broadcast.
        boolean found = false;
        for (PlaylistItem element : playlist) {
            if (element.equals(videoItem)) {
                found = true;
                break;
            }
        }
        if (!found) {
            videoItem = null;
        }
        try {
            playlist.remove(videoItem);
            CastUtil.sendCastBroadcast(getApplicationContext(), "MSG_PLAY_QUEUE_UPDATED");
        } catch (ConcurrentModificationException e) {
            PlayerLog.error("Unable to remove video from queue: " + videoId);
        }
    }

    @Override
    public void sendCastBroadcastMessage(Context context, String message) {
        // The broadcast always goes out on the application context, whatever context the caller
        // passes.
        CastUtil.sendCastBroadcast(getApplicationContext(),  message);
    }

    protected void setAppKey(String appKey) {
        // Stored in the base-class field that getAppKey returns and that each new CastPlayer
        // receives.
        JALNELIN_APP_KEY = appKey;
    }
}
