/*
 * Fetches the app's server configuration through the base config fetcher, keyed by package name,
 * and keeps an expiry time in a static field shared by every instance. When a config arrives, it
 * stores it, updates the guest id, sets the expiry from the server value clamped to 5–60 minutes,
 * then calls onReady. The static URL getters read the "response" object through a throwaway
 * instance with a no-op onReady. getConfig adds default API parameters before fetching and calls
 * its callback on readiness or failure.
 */
package com.jalnelin.base.v2.serverconfig;

import android.content.Context;

import com.android.volley.VolleyError;
import com.jalnelin.base.v2.R;
import com.jalnelin.base.v2.api.params.VtnDefaultApiParams;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.config.VtnBaseConfigFetcher;

import org.json.JSONObject;

public abstract class VtnServerConfig extends VtnBaseConfigFetcher {

    /**
     * Zero means no config has been received yet, so isStaticCacheExpired reports expired until
     * onConfigReceived sets a future time.
     */
    private static long mExpiryMs = 0;

    protected VtnServerConfig(Context mContext) {
        super(mContext);
    }

    @Override
    protected String getConfigKey() {
        return mContext.getPackageName() + ".SERVER_CONFIG";
    }

    @Override
    protected String getConfigURL() {
        VtnLog.trace("SERVER_CONFIG: " + mContext.getString(R.string.__injkfgdklfg_vtn_app_config_url));
        return (mContext.getString(R.string.__injkfgdklfg_vtn_app_config_url));
    }

    @Override
    protected boolean isStaticCacheExpired() {
        // Expired once the stored expiry time has passed; because the field is static, one
        // received config refreshes the expiry for every instance.
        return (
                mExpiryMs < System.currentTimeMillis()
        );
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

    /**
     * Does nothing here; the fetcher built in getConfig overrides it to still notify its callback.
     */
    @Override
    protected void onConfigFailed(VolleyError error) {

    }

    @Override
    protected void onCacheConfigReady() {
        onReady();
    }

    @Override
    protected void onConfigReceived(JSONObject serverConfig) {
        // setConfig runs first; the guest id and expiry reads that follow go through
        // getConfigResponse on a new instance with the same config key.
        setConfig(serverConfig);
        updateGuestId(mContext);
        // Clamps the server value: 60 becomes 300, 7200 becomes 3600, 900 stays 900, and a missing
        // value defaults to 300.
        int expiry_in_secs = Math.max(300, Math.min(3600, getExpiryInSecs(mContext)));
        VtnLog.trace(getConfigKey() + " CACHE WILL EXPIRY IN " + String.valueOf(expiry_in_secs) + " SECS");
        // At most 3600 × 1000 = 3,600,000 ms, which fits in an int before it is added to the long
        // timestamp.
        mExpiryMs = (
                System.currentTimeMillis() +
                (expiry_in_secs * 1000 /* MS */)
        );
        onReady();
    }

    private static VtnServerConfig getInstance(Context mContext) {
        // Used only to read stored config, so onReady is left empty.
        return new VtnServerConfig(mContext) {
            @Override
            protected void onReady() { }
        };
    }

    public static interface OnServerConfig {
        public void onConfig(VtnServerConfig mServerConfig);
    }

    protected abstract void onReady();

    public static final void getConfig(Context mContext, OnServerConfig mCallback) {
        VtnServerConfig mConfigFetcher = new VtnServerConfig(mContext) {
            @Override
            protected void onReady() {
                // Runs on both the cached and freshly received paths, since both end in onReady.
                if(mCallback != null)
                    mCallback.onConfig(this);
            }

            @Override
            protected void onConfigFailed(VolleyError error) {
                super.onConfigFailed(error);
                if (mCallback != null)
                    mCallback.onConfig(this);
            }
        };

        // Default API parameters go into mParams before the fetch starts so the request includes
        // them.
        new VtnDefaultApiParams(mContext).addDefaultApiParams(mConfigFetcher.mParams);
        mConfigFetcher.fetchConfigFromServer(false);
    }

    private static JSONObject getConfigResponse(Context mContext) {
        // A missing "response" object becomes empty, so the getters below return their defaults:
        // "" for the URLs, 300 for expiry, 0 for the guest id.
        JSONObject mResponse = getInstance(mContext).getConfig().optJSONObject("response");
        if(mResponse == null)
            mResponse = new JSONObject();
        return mResponse;
    }

    private static int getExpiryInSecs(Context mContext) {
        return getConfigResponse(mContext).optInt("expiry_in_seconds", 300);
    }

    public static String getBaseApiURL(Context mContext) {
        return getConfigResponse(mContext).optString("base_apis");
    }

    public static String getRoutingApiURL(Context mContext) {
        return getConfigResponse(mContext).optString("routing_api");
    }

    public static String getHomePageURL(Context mContext) {
        return getConfigResponse(mContext).optString("home_page");
    }

    private static void updateGuestId(Context mContext) {
        int mServerGuestID = getConfigResponse(mContext).optInt("guest_id", 0);
        new VtnUserProfile(mContext).updateGuestId(mServerGuestID);
    }
}
