/*
 * Supplies service URLs taken from a remote JSON configuration that is cached in shared
 * preferences through PrefsStore. getPlaylistUrl answers at once from a stored playlist URL and
 * starts a throttled background refresh. If no URL is stored, it forces a fetch and answers only
 * after it ends, using an error URL on failure. refresh skips the network inside the static
 * five-minute throttle or while the stored expiry window is open; otherwise it queues a Volley GET
 * whose response stores the URLs and a new window. The throttle time and config id are static, so
 * all callers share them.
 */
package app.config;

import app.device.PlayerLog;
import app.prefs.PrefsStore;
import app.volley.VolleyManager;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jalnelin.player.R;

import java.util.Date;

import org.json.JSONObject;

public class ServerConfig {

    /**
     * Shared-preference keys for the start and end, in epoch milliseconds, of the window in which
     * the cached configuration is reused; both are written after each successful fetch.
     */
    private static String EXP_START_KEY = "com.jalnelin.vtnconfig.VtnServerConfig.__CONF_EXP_START_MILLIS";
    private static String EXP_END_KEY = "com.jalnelin.vtnconfig.VtnServerConfig.__CONF_EXP_END_MILLIS";

    // the vendor's config host is a setting: R.string.__vtn_playersdk_config_url
    private static String ERROR_PARAMS = "?config_id=ERROR&path=";
    /**
     * Earliest time of the next unforced refresh; starting at 0 makes the first call always pass
     * the throttle check.
     */
    private static long nextRefreshMillis = 0;

    /**
     * Default config id, replaced by a non-empty string resource on refresh; it is both the query
     * value and the key looked up in the response.
     */
    private static String configId = "ANDROID_PLAYER_SDK_V1";

    static {
        boolean debug = PlayerLog.enabled;
    }

    /**
     * Reads only the stored value and never starts a refresh; anything not starting with "http" in
     * any case, including a missing value, gives "".
     */
    public static String getPingTxtUrl(Context ctx) {
        String pingTxtUrl = PrefsStore.getString2(ctx, "PING_TXT_URL", "");
        if (pingTxtUrl != null
                && !"".equals(pingTxtUrl)
                && pingTxtUrl.toLowerCase().startsWith("http") ) {
            return pingTxtUrl;
        } else {
            return "";
        }
    }

    public static void getPlaylistUrl(final Context ctx, final UrlCallback callback) {
        String url = PrefsStore.getString2(ctx, "PLAYLIST_BASE_URL", "");
        if (url != null
                && !"".equals(url)
                && url.toLowerCase().startsWith("http") ) {
            // Fire-and-forget refresh, so the caller gets the cached URL even if the refresh later
            // replaces it.
            refresh(ctx);
            callback.onUrlReady(url);
        } else {
            refresh(ctx, new ConfigCallback() {
                @Override
                public void onSuccess() {
                    // Can still be "" when the response had a config object without a usable
                    // PLAYLIST_BASE_URL, because success does not depend on that field.
                    String url = PrefsStore.getString2(ctx, "PLAYLIST_BASE_URL", "");
                    callback.onUrlReady(url);
                }

                @Override
                public void onFailure() {
                    // Fallback URL: the configured config URL plus ERROR_PARAMS, ending in an
                    // empty path value.
                    callback.onUrlReady(ctx.getString(R.string.__vtn_playersdk_config_url) + ERROR_PARAMS);
                }
            }, true);
        }
    }

    private static void refresh(Context ctx) {
        refresh(ctx, new ConfigCallback() {
            @Override
            public void onSuccess() {
                // Do nothing
            }

            @Override
            public void onFailure() {
                // Do nothing
            }
        }, false);
    }

    /**
     * validate bypasses only the five-minute throttle, not the expiry-window check below.
     */
    private static void refresh(final Context ctx, final ConfigCallback callback, final boolean validate)
    {
        final String TAG = "VtnServerConfig";

        if(nextRefreshMillis < System.currentTimeMillis() || validate) {

            // Set before the request is sent, so a failed fetch also waits 300000 ms (5 minutes)
            // before an unforced retry.
            nextRefreshMillis = System.currentTimeMillis() + (1000 * 60 * 5);

            long ts_start = PrefsStore.getLong2(ctx, EXP_START_KEY, 0);
            long ts_end = PrefsStore.getLong2(ctx, EXP_END_KEY, 0);
            // Both bounds are strict, and missing keys default to 0, so with nothing stored the
            // check fails and a fetch follows.
            if (ts_start < System.currentTimeMillis()  && ts_end > System.currentTimeMillis() ) {

                PlayerLog.trace(TAG, "REUSING CACHED VENDOR SERVER CONFIGURATION AT " + new Date() + ", EXPIRY AT " + new Date(ts_end));

                // Runs synchronously on the caller's thread, unlike the network path, where it
                // runs in the response listener.
                callback.onSuccess();
                return;
            }

            PlayerLog.trace(TAG, "UPDATING VENDOR SERVER CONFIGURATION AT " + new Date());

            String custom_config_id = ctx.getString(R.string.__vtn_playersdk_config_id);
            if ( custom_config_id != null && !custom_config_id.equals("") ) {
                // Overwrites the static id, so it lasts for the rest of the process.
                configId = custom_config_id;
                PlayerLog.trace("PLAYER SDK CONFIG ID: " + configId);
            }
            String URL = ctx.getString(R.string.__vtn_playersdk_config_url) + "?config_id=" + configId;

            PlayerLog.trace(TAG, "PLAYER SDK CONFIG URL : " + URL);

            // 0 is GET  1 is POST
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject resObj) {

                        PlayerLog.trace(TAG, "VENDOR SERVER RESPONSE : " + resObj );

                        // The response is an object keyed by config id; a missing entry counts as
                        // a failure.
                        JSONObject conf = resObj.optJSONObject(configId);
                        if ( conf != null ) {

                            PlayerLog.trace(TAG, "VENDOR SERVER CONFIGURATION : " + conf);

                            // Each URL is stored only when it starts with "http"; otherwise the
                            // earlier stored value is kept.
                            String playlistUrl = conf.optString("PLAYLIST_BASE_URL", "");
                            if (playlistUrl != null && !"".equals(playlistUrl) && playlistUrl.toLowerCase().startsWith("http") ) {
                                PlayerLog.trace(TAG, "VENDOR SERVER CONFIGURATION PLAYLIST_BASE_URL : " + playlistUrl );
                                PrefsStore.putString(ctx, "PLAYLIST_BASE_URL", playlistUrl );
                            }

                            String adUrl = conf.optString("AD_BASE_URL", "");
                            if (adUrl != null && !"".equals(adUrl) && adUrl.toLowerCase().startsWith("http") ) {
                                PlayerLog.trace(TAG, "VENDOR SERVER CONFIGURATION AD_BASE_URL : " + adUrl );
                                PrefsStore.putString(ctx, "AD_BASE_URL", adUrl );
                            }

                            String pingTxtUrl = conf.optString("PING_TXT_URL", "");
                            if (pingTxtUrl != null && !"".equals(pingTxtUrl) && pingTxtUrl.toLowerCase().startsWith("http") ) {
                                PlayerLog.trace(TAG, "VENDOR SERVER CONFIGURATION PingTxtUrl : " + pingTxtUrl );
                                PrefsStore.putString(ctx, "PING_TXT_URL", pingTxtUrl );
                            }

                            String msg = null;

                            // Clamped to 600–21600 seconds: 30 becomes 600 and 100000 becomes
                            // 21600, and a missing field gives 600.
                            int expirySecs = conf.optInt("EXPIRY_IN_SECS", 600);
                            expirySecs = Math.min(21600, expirySecs); // at most 6 hours
                            expirySecs = Math.max(600, expirySecs); // at least 10 minutes
                            if (expirySecs >= 600 && expirySecs <= 21600) {
                                long ts_start =  System.currentTimeMillis();
                                // expirySecs * 1000 is int arithmetic; the 21600 upper bound gives
                                // 21,600,000, which fits in an int.
                                long ts_end =  System.currentTimeMillis() + (expirySecs * 1000);
                                PrefsStore.putLong(ctx, EXP_START_KEY, ts_start );
                                PrefsStore.putLong(ctx, EXP_END_KEY, ts_end );
                                msg = "EXPIRY AT: " + new Date(ts_end);
                            } else {
                                msg = "INVALID EXPIRY_IN_SECS: " + expirySecs;
                            }
                            PlayerLog.trace(TAG, msg );

                            callback.onSuccess();

                        } else {
                            PlayerLog.trace(TAG, "INVALID VENDOR SERVER CONFIGURATION");
                            callback.onFailure();
                        }
                    }
                }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    PlayerLog.trace(TAG, "UNABLE TO FETCH VENDOR SERVER CONFIGURATION");
                    callback.onFailure();
                }
            });

            // Each try times out after 20000 ms, with up to 2 retries and a backoff multiplier of
            // 1, so the timeout stays the same.
            req.setRetryPolicy(new DefaultRetryPolicy(20000, 2, 1f));
            VolleyManager.getInstance(ctx).addToQueue(req);
        } else {
            // Inside the throttle window, success is reported without checking any stored values.
            callback.onSuccess();
        }
    }

    /**
     * Receives the chosen playlist URL, which may be a cached value, a freshly fetched value, ""
     * or the error URL.
     */
    public interface UrlCallback {
        void onUrlReady(String url);
    }

    /**
     * Reports whether a refresh produced a configuration object; onSuccess also fires when the
     * cache or the throttle is used.
     */
    interface ConfigCallback {
        void onSuccess();
        void onFailure();
    }
}
