/*
 * Loads a JSON configuration either from a cached copy in preferences or from a server request,
 * leaving subclasses to supply the URL, preference key, expiry test, logging and callbacks.
 * fetchConfigFromServer chooses the path; a network response is parsed and passed to
 * onConfigReceived, or reported through onConfigFailed. getConfig and setConfig read and write the
 * cached copy under getConfigKey.
 */
package com.jalnelin.lib.config;

import android.content.Context;

import com.android.volley.VolleyError;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.preferences.VtnPreferences;
import com.jalnelin.lib.volley.VtnStringRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VtnBaseConfigFetcher {
    protected final Context mContext;
    /**
     * Sent as POST parameters with each server request, so subclasses must fill it before calling
     * fetchConfigFromServer.
     */
    protected final HashMap<String, String> mParams = new HashMap<>();
    protected abstract String getConfigURL();
    protected abstract String getConfigKey();
    protected abstract boolean isStaticCacheExpired();
    protected abstract void onCacheConfigReady();
    protected abstract void onConfigReceived(JSONObject jsonResponse);
    protected abstract void onConfigFailed(VolleyError err);
    protected abstract void logStaticCacheAvail();
    protected abstract void logUpdatingServerConfig();
    protected abstract void logServerConfigReceived();
    protected VtnBaseConfigFetcher(Context ctx){
        mContext = ctx;
    }

    /**
     * An absent key yields the default "", which fails to parse, so this returns an empty object,
     * as it does for any stored text that is not a JSON object.
     */
    protected final JSONObject getConfig(){
        try{
            return new JSONObject(VtnPreferences.getString(mContext, getConfigKey(), ""));
        } catch(JSONException err){
            return new JSONObject();
        }
    }

    protected final void setConfig(JSONObject _cfg){
        VtnPreferences.putString(mContext, getConfigKey(), String.valueOf(_cfg));
    }

    /**
     * With preventAtomicLoad false and a cache still fresh, no request is made; passing true
     * always goes to the server.
     */
    public void fetchConfigFromServer(boolean preventAtomicLoad) {
        if(!preventAtomicLoad && !isStaticCacheExpired()){
            logStaticCacheAvail();
            onCacheConfigReady();
            return;
        }

        logUpdatingServerConfig();
        VtnStringRequest dtReq = new VtnStringRequest(mContext, getConfigURL()){
            protected void onServerResponse(String jsonResponse){
                try{
                    if(jsonResponse != null){
                        logServerConfigReceived();
                        onConfigReceived(new JSONObject(jsonResponse));
                        return;
                    }
                } catch (JSONException err){
                    VtnLog.e(err.getMessage());
                }
                // Reached both for a null body and for a body that does not parse, so callers see
                // a single failure path.
                onConfigFailed(new VolleyError("Invalid JSON"));
            }

            protected void onServerErrorResponse(VolleyError error){
                onConfigFailed(error);
            }
        };

        dtReq.setPostParams(mParams);
        dtReq.fetch();
    }
}
