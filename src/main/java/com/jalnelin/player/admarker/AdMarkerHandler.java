package com.jalnelin.player.admarker;

import app.device.Utils;
import app.device.PlayerLog;
import app.device.net.JsonRequest;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;

/**
 * Polls mediaUrl for ad markers while running, and hands each marker to the listener on the
 * handlers' thread.
 */
public class AdMarkerHandler {

    private int refreshSeconds = 10;
    private Handler fetchHandler = new Handler();
    private Handler sequenceHandler = new Handler();
    private String mediaUrl;
    private Context context;
    private boolean running = false;
    private AdMarker adMarker;
    private AdBreakListener listener;

    public AdMarkerHandler(Context context) {
        this.context = context;
        // This changes the static value shared by all markers, not just this handler's.
        AdMarker.setCurrentMediaSequence(-9999);
    }

    private void fetchAdMarker() {

        PlayerLog.verboseLog("AdMarkerHandler", "fetchAdMarker: " + mediaUrl);

        // Without a network, retry every 4 s. Clearing first keeps at most one retry pending.
        if (!Utils.isNetworkAvailable(context)) {
            fetchHandler.removeCallbacksAndMessages(null);
            fetchHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(context == null) return;
                    fetchAdMarker();
                }
            }, 4000);
            return;
        }

        fetchHandler.removeCallbacksAndMessages(null);
        JsonRequest request = new JsonRequest(context) {
            @Override
            protected void onResponse(JSONObject json) {
                handleResponse(json);
            }

            @Override
            protected void onFailure() {
                fetchHandler.removeCallbacksAndMessages(null);
                fetchHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(context == null) return;
                        fetchAdMarker();
                    }
                }, 4000);
            }
        };
        request.setUrl(mediaUrl);
        request.send();
    }

    private void handleResponse(JSONObject json) {
        PlayerLog.verboseLog("AdMarkerHandler","handleOnAdMarkerResponse");
        // Reschedule only while running. The interval is clamped again here, e.g. 5 gives 10 s and
        // 90 gives 60 s.
        if(running) {
            fetchHandler.removeCallbacksAndMessages(null);
            fetchHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(context == null) return;
                    fetchAdMarker();
                }
            }, Math.max(10, Math.min(60, refreshSeconds)) * 1000);
        }
        if (json != null) {
            adMarker = new AdMarkerParser(context).parse(json);
            if (adMarker != null && listener != null) {
                // A new marker cancels any sequence wait left over from the previous one.
                sequenceHandler.removeCallbacksAndMessages(null);
                if (adMarker.isAdStatus()) {
                    PlayerLog.verboseLog("AdMarkerHandler", "Ad Break: " + adMarker);
                    waitForSequence();
                } else {
                    // Ad-off markers are delivered at once, with no sequence check.
                    listener.onAdBreak(adMarker);
                }
            }
        }
    }

    /**
     * Rechecks every 2 s until the current media sequence appears in the marker's ad sequence,
     * then fires once.
     */
    private void waitForSequence() {
        if(adMarker == null || listener == null) return;
        PlayerLog.verboseLog("AdMarkerHandler", "waitAndFireAdBreakWithSeqMatching: " +
                adMarker.isAdStatus() + " , cur seq: " +
                adMarker.containsCurrentSequence());
        if (adMarker.isAdStatus()) {
            if (adMarker.containsCurrentSequence()) {
                listener.onAdBreak(adMarker);
            } else {
                sequenceHandler.removeCallbacksAndMessages(null);
                sequenceHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the field when it runs, so a newer ad-off marker ends the wait.
                        if(adMarker== null || !adMarker.isAdStatus()) return;
                        waitForSequence();
                    }
                }, 2000);
            }
        }
    }

    public AdMarkerHandler setRefreshSeconds(int refreshSeconds) {
        // Clamped to 10–60 seconds.
        this.refreshSeconds = Math.max(10, Math.min(60, refreshSeconds));
        return this;
    }

    public AdMarkerHandler setListener(AdBreakListener listener) {
        this.listener = listener;
        return this;
    }

    public AdMarkerHandler setUrl(String adMarkerUrl) {
        this.mediaUrl = adMarkerUrl;
        return this;
    }

    public AdMarkerHandler start() {
        running = true;
        fetchAdMarker();
        return this;
    }

    public AdMarkerHandler stop() {
        running = false;
        fetchHandler.removeCallbacksAndMessages(null);
        sequenceHandler.removeCallbacksAndMessages(null);
        return this;
    }
}
