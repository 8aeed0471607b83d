/*
 * Posts a routing request and hands the parsed JSON reply to a subclass. fetch waits for the
 * server config, reads the routing URL from it, merges the default API params into mParams and
 * posts them. A reply that parses as a JSON object goes to onResult. A null body, unparsable text
 * or a network error goes to onError. delayedRetry lets a subclass schedule fetch again on a
 * Handler once the network is up.
 */
package com.jalnelin.base.v2.api.routing;

import android.content.Context;
import android.os.Handler;

import com.android.volley.VolleyError;
import com.jalnelin.base.v2.api.params.VtnDefaultApiParams;
import com.jalnelin.base.v2.serverconfig.VtnServerConfig;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.lib.volley.VtnStringRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetRoutingHandle {

    private final Context mContext;
    /**
     * This map lives as long as the object, so values set through setURL and defaults from earlier
     * fetches stay in it; a repeated key overwrites the old value rather than adding a second one.
     */
    HashMap<String, String> mParams = new HashMap<String, String>();

    public GetRoutingHandle(Context context) {
        mContext = context;
    }

    public void fetch() {
        VtnServerConfig.getConfig(mContext, new VtnServerConfig.OnServerConfig() {
            @Override
            public void onConfig(VtnServerConfig serverConfig) {
                // The URL is read only inside the server-config callback, so it is taken after
                // that config has been delivered.
                String url = VtnServerConfig.getRoutingApiURL(mContext);
                VtnLog.d("url: " + url);
                // Defaults are merged on every fetch, just before posting, so they go in after any
                // setURL call and can overwrite a key of the same name.
                setDefaultApiParams();

                VtnStringRequest fetchHandler = new VtnStringRequest(mContext, url) {
                    @Override
                    protected void onServerResponse(String response) {
                        VtnLog.trace("GetRoutingHandle", response);
                        // isJSON becomes true only after onResult returns, so a JSONException
                        // thrown by onResult itself is logged here and onError also runs.
                        boolean isJSON = false;
                        if (response != null) {
                            try {
                                JSONObject mResponse = new JSONObject(response);
                                onResult(mResponse);
                                isJSON = true;
                            } catch (JSONException e) {
                                VtnLog.e(e.getMessage());
                            }
                        }

                        if (!isJSON) {
                            VtnLog.trace("INVALID JSON: " + response);
                            onError();
                        }
                    }

                    @Override
                    protected void onServerErrorResponse(VolleyError error) {
                        if (error != null) {
                            VtnLog.trace("NETWORK ERROR: " + error.getMessage());
                        }
                        onError();
                    }
                };
                fetchHandler.setPostParams(mParams);
                fetchHandler.fetch();
            }
        });
    }

    /**
     * Each call first clears every pending callback and message on the given handler, so at most
     * one retry from this method is queued. A null handler means nothing is scheduled.
     */
    protected final void delayedRetry(final Handler mHandler) {
        if (mHandler == null) {
            return;
        }

        // While the network is down, this re-checks every 2000 ms; on the first check that finds
        // it up, the branch below schedules fetch another 2000 ms later.
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    delayedRetry(mHandler);
                }
            }, 2000);
            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetch();
            }
        }, 2000);
    }

    private final GetRoutingHandle setDefaultApiParams() {
        VtnDefaultApiParams mDefaultApiParams = new VtnDefaultApiParams(mContext);
        mDefaultApiParams.addDefaultApiParams(mParams);
        return this;
    }

    public GetRoutingHandle setURL(String url) {
        mParams.put("url", url);
        return this;
    }

    protected abstract void onResult(JSONObject response);

    protected abstract void onError();
}
