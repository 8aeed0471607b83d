/*
 * Fetches and caches the base API config and reads page URLs and settings from its "response"
 * object. getConfig waits for the server config, builds a one-off fetcher, adds the default API
 * params to it and requests the config. The caller's callback fires on success and on failure
 * alike. The static getters read the stored config through a throwaway instance and fall back to
 * built-in defaults when a key is absent. A static expiry time, shared by all instances, decides
 * when the cached copy counts as stale.
 */
package com.jalnelin.base.v2.config;

import android.content.Context;

import com.android.volley.VolleyError;
import com.jalnelin.base.v2.R;
import com.jalnelin.base.v2.api.params.VtnDefaultApiParams;
import com.jalnelin.base.v2.serverconfig.VtnServerConfig;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.config.VtnBaseConfigFetcher;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class VtnBaseApiConfig extends VtnBaseConfigFetcher {

    /**
     * Milliseconds since the epoch. It starts at 0, so the cache counts as expired until the first
     * config arrives in this process.
     */
    private static long mExpiryMs = 0;

    protected VtnBaseApiConfig(Context context) {
        super(context);
    }

    @Override
    protected String getConfigKey() {
        return mContext.getPackageName() + ".BASE_API_CONFIG";
    }

    @Override
    protected String getConfigURL() {
        return VtnServerConfig.getBaseApiURL(mContext);
    }

    @Override
    protected boolean isStaticCacheExpired() {
        return (mExpiryMs < System.currentTimeMillis());
    }

    @Override
    protected void logStaticCacheAvail() {
        VtnLog.trace("CONFIG CACHE AVAILABLE : " + getConfigKey());
    }

    @Override
    protected void logUpdatingServerConfig() {
        VtnLog.trace("UPDATING CONFIG : " + getConfigKey());
    }

    @Override
    protected void logServerConfigReceived() {
        VtnLog.trace("CONFIG RECEIVED : " + getConfigKey());
    }

    @Override
    protected void onCacheConfigReady() {
        onReady();
    }

    @Override
    protected void onConfigReceived(JSONObject config) {
        setConfig(config);

        // Clamped to 300..3600 s. The default of 900 stays 900, a server value of 60 becomes 300,
        // and 7200 becomes 3600. It is read through getConfigResponse after setConfig has run.
        int expiryInSecs = Math.max(300, Math.min(3600, getExpiryInSecs(mContext)));
        VtnLog.trace(getConfigKey() + " CACHE WILL EXPIRY IN " + String.valueOf(expiryInSecs) + " SECS");
        // The product is at most 3600 * 1000 = 3,600,000, so the int multiplication cannot
        // overflow.
        mExpiryMs = System.currentTimeMillis() + (expiryInSecs * 1000);

        onReady();
    }

    /**
     * Does nothing here; the instance built in getConfig overrides it so the callback still fires.
     */
    @Override
    protected void onConfigFailed(VolleyError error) {
    }

    protected abstract void onReady();

    /**
     * Its onReady does nothing; the static getters use it only to read the stored config.
     */
    private static VtnBaseApiConfig getInstance(Context context) {
        return new VtnBaseApiConfig(context) {
            @Override
            protected void onReady() {
            }
        };
    }

    public static final void getConfig(final Context mContext, final OnBaseApiConfig mCallback) {
        VtnServerConfig.getConfig(mContext, new VtnServerConfig.OnServerConfig() {
            @Override
            public void onConfig(VtnServerConfig serverConfig) {
                // With a null context, nothing is fetched and the callback never fires.
                if (mContext == null) {
                    return;
                }
                VtnBaseApiConfig baseConfig = new VtnBaseApiConfig(mContext) {
                    @Override
                    protected void onReady() {
                        if (mCallback != null) {
                            mCallback.onConfig(this);
                        }
                    }

                    // On failure the callback still gets this instance, so callers go on with
                    // whatever config it holds.
                    @Override
                    protected void onConfigFailed(VolleyError error) {
                        super.onConfigFailed(error);
                        if (mCallback != null) {
                            mCallback.onConfig(this);
                        }
                    }
                };

                VtnDefaultApiParams mDefaultApiParams = new VtnDefaultApiParams(mContext);
                // The defaults go into the fetcher's inherited mParams before the request is made.
                mDefaultApiParams.addDefaultApiParams(baseConfig.mParams);
                baseConfig.fetchConfigFromServer(false);
            }
        });
    }

    /**
     * A missing or non-object "response" yields an empty object, so every getter below sees no
     * keys and returns its default.
     */
    protected static JSONObject getConfigResponse(Context context) {
        JSONObject config = getInstance(context).getConfig();
        JSONObject response = config.optJSONObject("response");
        if (response == null) {
            response = new JSONObject();
        }
        return response;
    }

    private static int getExpiryInSecs(Context context) {
        return getConfigResponse(context).optInt("expiry_in_seconds", 900);
    }

    /**
     * Returns an empty string when the key is absent.
     */
    private static String getPageUrlByName(Context context, String key) {
        return getConfigResponse(context).optString(key);
    }

    public static String getSearchURL(Context context) {
        return getPageUrlByName(context, "search_page");
    }

    public static String getFooterMenuURL(Context context) {
        return getPageUrlByName(context, "footer_menu");
    }

    public static String getNavBarURL(Context context) {
        return getPageUrlByName(context, "side_bar");
    }

    public static String getNotificationTrackURL(Context context) {
        return getPageUrlByName(context, "notification_track_url");
    }

    public static String getFacebookAppId(Context context) {
        return context.getString(R.string.facebook_app_id);
    }

    public static String getGmailReqToken(Context context) {
        return context.getString(R.string.gmail_request_token);
    }

    public static int getDownloadVideoLimit(Context context) {
        return getConfigResponse(context).optInt("download_videos_limit", 5);
    }

    /**
     * The result always holds the two fixed topics; server topics are added to them, and
     * duplicates collapse because it is a set.
     */
    public static Set<String> getFirebaseSubscribeTopicList(Context context) {
        Set<String> topicList = new HashSet<>();
        topicList.add("ott-all-users");
        topicList.add("ott-android-users");
        JSONArray topicArray = getConfigResponse(context).optJSONArray("firebase_subscribe_topics");
        if (topicArray != null) {
            for (int i = 0; i < topicArray.length(); i++) {
                topicList.add(topicArray.optString(i));
            }
        }
        return topicList;
    }

    public static int getPageInvalidationSeconds(Context context) {
        return getConfigResponse(context).optInt("page_invalidation", 600);
    }

    public static boolean isPageInvalidationEnabled(Context context) {
        return getConfigResponse(context).optBoolean("is_page_invalidation_enabled", true);
    }

    public static String getUserWatchListUrl(Context context) {
        return getPageUrlByName(context, "user_watchlist_video_list");
    }

    /**
     * Ignores both the config and the context and always returns true.
     */
    public static boolean isRecommendedVideoAutoPlayEnabled(Context context) {
        return true;
    }

    /**
     * Used by getConfig, which calls it with the fetcher instance after either success or failure.
     */
    public interface OnBaseApiConfig {
        void onConfig(VtnBaseApiConfig baseApiConfig);
    }
}
