/*
 * Reports video viewing to a view-tracking service. setCredentials supplies the token and company
 * id used in every URL and form. fetchVideoData loads the video's id and title and draws a new
 * random session id. trackProgress then posts view reports through RecordEventRequest, and
 * sendActivity posts an activity ping. Each network step retries itself four seconds later when
 * the device is offline or the request fails, using Handlers so retries run on the thread that
 * created this object. reset cancels pending retries and clears the session.
 */
package app.tracking;

import app.device.Utils;
import app.device.PlayerLog;
import app.network.request.RecordEventRequest;
import app.network.request.SendPingRequest;
import app.network.request.VideoDataRequest;

import android.content.Context;

import com.jalnelin.player.R;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewTracker {
    private final Context context;
    /**
     * Latest values passed to trackProgress. Retries read these fields, so a retry sends the
     * newest position rather than the one that failed.
     */
    private Integer duration, currentTime;
    private String event;
    private String apiToken, clientId;
    private JSONObject videoData;
    private Double sessionId;
    /**
     * Playback position in milliseconds at the first report of the session. It is sent as
     * view_start on every later report until reset.
     */
    private Integer startTime = null;
    private Integer firstDuration = null;
    /**
     * Second of the last report. It stops the same 30-second mark from being reported twice while
     * progress events repeat within that second.
     */
    private Integer lastReportedSecond = 0;
    /**
     * Retry timer shared by trackProgress and sendActivity, so scheduling or clearing a retry for
     * one also cancels any pending retry of the other. Handler() binds to the Looper of the thread
     * that constructs it.
     */
    private final Handler handler = new Handler();
    /**
     * A separate timer for fetchVideoData retries, so clearing handler leaves them in place.
     */
    private final Handler fetchHandler = new Handler();

    public ViewTracker(Context context) {
        this.context = context;
    }

    /**
     * Credentials and the stored video id are kept, so fetchVideoData or sendActivity can follow
     * without another setCredentials.
     */
    public void reset() {
        PlayerLog.trace("VIEW_TRACKER_API", "CLEAR DATA");
        lastReportedSecond = 0;
        startTime = null;
        firstDuration = null;
        videoData = null;
        sessionId = null;
        handler.removeCallbacksAndMessages(null);
        fetchHandler.removeCallbacksAndMessages(null);
    }

    /**
     * currentTime is in milliseconds. fetchVideoData must have succeeded first: while videoData is
     * null, the call throws inside the try, is logged, and sends nothing.
     */
    public void trackProgress(final Integer currentTime, final Integer duration, final String event) {
        this.currentTime = currentTime;
        this.duration = duration;
        this.event = event;
        PlayerLog.trace("VIEW_TRACKER_API", "current_time : " + this.currentTime + ", duration : " + this.duration + ", event : " + this.event);
        if (!Utils.isNetworkAvailable(context)) {
            handler.removeCallbacksAndMessages(null);
            // When offline, replaces any pending retry with one four seconds later that resends
            // the latest stored values.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (context == null) return;
                    trackProgress(ViewTracker.this.currentTime, ViewTracker.this.duration, ViewTracker.this.event);
                }
            }, 2 * 2000);
            return;
        }
        handler.removeCallbacksAndMessages(null);
        int intervalSecond = 30;
        String apiTempURL = context.getString(R.string.__vtn_view_tracker_api_host) + "/views/v1/video";
        try {
            // Integer division truncates before rounding. At 60500 ms, second is 60 and 60 % 30 is
            // 0, so a report goes out unless 60 was the last reported second; a later progress
            // call at 60900 ms is then skipped.
            Integer second = Math.round(this.currentTime / 1000);
            // Report on the first call, on every 30th second not yet reported, and on any non-progress event
            if (startTime == null || ((second % intervalSecond) == 0 && !second.equals(lastReportedSecond)) || !"progress".equals(this.event)) {
                // Set only once per session and kept until reset, so view_start stays at the first
                // reported position.
                if (startTime == null) startTime = this.currentTime;

                if (firstDuration == null) firstDuration = this.duration;

                RecordEventRequest request;
                request = new RecordEventRequest(context) {

                    @Override
                    protected void onFailure() {
                        // A failed report is retried four seconds later with the values current at
                        // that time, and this replaces any pending activity retry on the shared
                        // handler.
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (context == null) return;
                                trackProgress(ViewTracker.this.currentTime, ViewTracker.this.duration, ViewTracker.this.event);
                            }
                        }, 2 * 2000L);
                    }

                    @Override
                    protected void onSuccess(JSONObject response) {
                        PlayerLog.trace("VIEW_TRACKER_API", response.toString());
                    }
                };

                // The token is sent twice: as a form field and as the Authorization header.
                // optString turns a missing id or title into an empty string, but a null videoData
                // throws here and is caught below.
                request
                        .setToken(apiToken)
                        .setCompanyId(clientId)
                        .setSessionId(sessionId)
                        .setVideoId(videoData.optString("id", ""))
                        .setTitle(videoData.optString("title", ""))
                        .setDuration(duration)
                        .setViewStart(startTime)
                        .setViewEnd(currentTime)
                        .setAuthorization(apiToken)
                        .send(apiTempURL);
                // Recorded as soon as the request is queued, before the server answers.
                lastReportedSecond = second;
            }
        } catch (Exception e) {
            PlayerLog.trace("VIEW_TRACKER_API", e.getMessage());
        }
    }

    private String videoId;

    /**
     * A new session id is drawn only by a call that reaches the network, including each retry
     * after onFailure; offline calls just reschedule.
     */
    public void fetchVideoData(String videoId) {
        this.videoId = videoId;
        if (!Utils.isNetworkAvailable(context)) {
            fetchHandler.removeCallbacksAndMessages(null);
            fetchHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (context == null) return;
                    fetchVideoData(ViewTracker.this.videoId);
                }
            }, 2 * 2000);
            return;
        }
        fetchHandler.removeCallbacksAndMessages(null);
        new VideoDataRequest(context) {
            @Override
            protected void onFailure() {
                fetchHandler.removeCallbacksAndMessages(null);
                fetchHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (context == null) return;
                        fetchVideoData(ViewTracker.this.videoId);
                    }
                }, 2 * 2000L);
            }

            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    PlayerLog.trace("VIEW_TRACKER_API", response.toString());
                    // A reply without a data object leaves videoData as it was, so trackProgress
                    // keeps failing if videoData was still null.
                    videoData = response.getJSONObject("data");
                } catch (JSONException e) {
                    PlayerLog.trace("VIEW_TRACKER_API", e.getMessage());
                }
            }
        }.fetch(context.getString(R.string.__vtn_view_tracker_content_host) + "/api/video?" +
                "token=" + apiToken +
                "&video_id=" + this.videoId);
        // Picks a nine-digit id from 100000000 through 999999999: Math.random() times 9E8, plus
        // 1E8, rounded down. A random value of 0.5 gives 550000000.
        sessionId = Math.floor(Math.random() * 9E8 + 1E8);
    }

    public void setCredentials(String apiToken, String clientId) {
        this.apiToken = apiToken;
        this.clientId = clientId;
    }

    public void sendActivity() {
        // The token is masked in the log, while the company id is shown.
        PlayerLog.trace("VIEW_TRACKER_API", "apiToken : " + (apiToken != null ? "***" : null) + ", clientId : " + clientId);
        if (!Utils.isNetworkAvailable(context)) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (context == null) return;
                    sendActivity();
                }
            }, 2 * 2000);
            return;
        }
        handler.removeCallbacksAndMessages(null);
        // Sends the token, company id and device=android as query parameters of a POST with no
        // body.
        new SendPingRequest(context) {
            @Override
            protected void onFailure() {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (context == null) return;
                        sendActivity();
                    }
                }, 2 * 2000L);
            }

            @Override
            protected void onSuccess(JSONObject response) {
                PlayerLog.trace("VIEW_TRACKER_API", response.toString());
            }
        }.send(context.getString(R.string.__vtn_view_tracker_content_host) + "/api/api-activity?" +
                "token=" + apiToken +
                "&company_id=" + clientId +
                "&device=android");
    }


}
