/*
 * Posts the collected parameters to a page URL and hands the parsed JSON object, or a failure, to
 * the subclass. Callers fill mParams with setURL and addExtraParams and then call fetch. fetch
 * waits for VtnBaseApiConfig.getConfig, adds the default identity and token parameters, and only
 * then builds and sends the request. A body that cannot be parsed and a network error both end in
 * onError.
 */
package com.jalnelin.base.v2.api.page;

import android.content.Context;

import com.android.volley.VolleyError;
import com.jalnelin.base.v2.api.params.VtnDefaultApiParams;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.lib.volley.VtnStringRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetPageData{

    /**
     * This map is package-private and is never cleared, so values from earlier calls stay until
     * they are overwritten.
     */
    HashMap <String, String> mParams = new HashMap <> ();
    private final Context mContext;

    private String TAG = GetPageData.class.getSimpleName();

    public GetPageData(Context context){
        this.mContext = context;
    }

    public void fetch(String url){

        // If the URL is null, or VtnUtils.isEmptyStr rejects it, fetch returns without sending
        // anything and without calling either callback.
        if(url == null){
            return;
        }

        if(VtnUtils.isEmptyStr(url)){
            return;
        }

        VtnBaseApiConfig.getConfig(mContext, new VtnBaseApiConfig.OnBaseApiConfig(){

            @Override
            public void onConfig(VtnBaseApiConfig config){

                VtnLog.trace(TAG, "api url: "+url);

                // Defaults are added just before sending, so they overwrite any same-named keys
                // the caller set, and the timestamp and nonce are read at send time.
                setDefaultApiParams();

                VtnStringRequest request = new VtnStringRequest(mContext, url){
                    @Override
                    protected void onServerResponse(String response){
                        // A null body, or one that is not a JSON object, is logged and reported
                        // through onError. The return keeps onError from also running after
                        // onResult.
                        if(response != null){
                            try{
                                JSONObject jData = new JSONObject(response);
                                onResult(jData);
                                return;
                            }
                            catch(JSONException e){
                                VtnLog.trace(TAG, e.getMessage());
                            }
                        }
                        VtnLog.trace(TAG, "INVALID JSON: "+response);
                        onError();
                    }
                    @Override
                    protected void onServerErrorResponse(VolleyError error){
                        if(error != null){
                            VtnLog.trace(TAG, "NETWORK ERROR: "+error.getMessage());
                        }
                        onError();
                    }
                };
                request.setPostParams(mParams);
                request.fetch();
            }

        });
    }

    private GetPageData setDefaultApiParams(){
        new VtnDefaultApiParams(mContext).addDefaultApiParams(mParams);
        return this;
    }

    /**
     * A null URL is ignored, which leaves any earlier url parameter in place.
     */
    public GetPageData setURL(String url){
        VtnLog.trace(TAG, "param url: "+url);
        if(url != null){
            mParams.put("url", url);
        }
        return this;
    }

    public GetPageData addExtraParams(HashMap<String, String> extraParams){

        if(extraParams == null){
            return this;
        }

        // Entries with a null key or value are skipped. The rest overwrite existing keys, and the
        // defaults added in fetch then overwrite these in turn.
        for(String key : extraParams.keySet()){
            String value = extraParams.get(key);
            VtnLog.trace("addExtraParams: "+key+" : "+value);

            if(value == null || key == null){
                continue;
            }
            mParams.put(key, value);
        }

        return this;
    }

    protected abstract void onResult(JSONObject jsonResult);
    protected abstract void onError();
}
