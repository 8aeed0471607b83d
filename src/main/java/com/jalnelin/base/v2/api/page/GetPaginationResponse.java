/*
 * Posts the default parameters to a pagination URL and passes back the parsed JSON object, or
 * calls onError for bad JSON or a network failure. The last URL sent is remembered, so a repeated
 * fetch of the same URL is refused. cancelLastRequest clears that memory so the URL can be fetched
 * again. Unlike GetPageData, it sends at once without waiting for a config load.
 */
package com.jalnelin.base.v2.api.page;

import android.content.Context;

import com.android.volley.VolleyError;
import com.jalnelin.base.v2.api.params.VtnDefaultApiParams;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.volley.VtnStringRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetPaginationResponse{

    private String mLastRequestURL;
    private Context mContext;
    private String TAG = GetPaginationResponse.class.getSimpleName();

    HashMap <String, String> mParams = new HashMap <> ();

    public GetPaginationResponse(Context context){
        mContext = context;
    }

    public boolean fetch(String paginateURL){

        // Returns false without sending when paginateURL equals the last URL sent. For example,
        // fetch("p2") twice gives true and then false. A null URL is not blocked by this check.
        if(mLastRequestURL != null
        && mLastRequestURL.equals(paginateURL)){
            return false;
        }

        mLastRequestURL = paginateURL;

        VtnLog.trace(TAG, "paginateURL: "+paginateURL);
        setDefaultApiParams();

        VtnStringRequest request = new VtnStringRequest(mContext, mLastRequestURL){
            @Override
            protected void onServerResponse(String response){
                if(response != null){
                    try{
                        JSONObject jData = new JSONObject(response);
                        onResult(jData);
                        return;
                    }
                    catch(JSONException e){
                        VtnLog.e(e.getMessage());
                    }
                }
                VtnLog.trace(TAG, "INVALID JSON: "+response);
                onError();
            }
            @Override
            protected void onServerErrorResponse(VolleyError error){
                if(error != null){
                    VtnLog.trace("NETWORK ERROR: "+error.getMessage());
                }
                onError();
            }
        };
        request.setPostParams(mParams);
        request.fetch();
        return true;
    }

    /**
     * This only forgets the remembered URL, and nothing here stops a request already in flight.
     */
    public void cancelLastRequest(){
        mLastRequestURL = null;
    }

    private GetPaginationResponse setDefaultApiParams(){
        new VtnDefaultApiParams(mContext).addDefaultApiParams(mParams);
        return this;
    }

    protected abstract void onResult(JSONObject jData);
    protected abstract void onError();
}
