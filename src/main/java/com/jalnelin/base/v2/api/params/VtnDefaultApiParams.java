/*
 * Adds the user, device and guest ids, plus client id, timestamp, nonce, token and app version, to
 * the caller's map, overwriting any keys with the same names.
 */
package com.jalnelin.base.v2.api.params;

import android.content.Context;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.utils.VtnApiSecurity;

import java.util.HashMap;

public class VtnDefaultApiParams{

    private final Context mContext;

    public VtnDefaultApiParams(Context context){
        mContext = context;
    }

    public void addDefaultApiParams(HashMap <String, String> params){

        VtnUserProfile UserProfile = new VtnUserProfile(mContext);
        // If a getter returns a null object, String.valueOf stores the text "null" instead of
        // leaving the key out.
        String user_id = String.valueOf(UserProfile.getUserId());
        String did = String.valueOf(UserProfile.getDeviceId());
        String guest_id = String.valueOf(UserProfile.getGuestId());

        params.put("user_id", user_id);
        params.put("did", did);
        params.put("guest_id", guest_id);

        VtnApiSecurity mVtnApiSecurity = new VtnApiSecurity(mContext);

        String client_id = mVtnApiSecurity.getClientId();
        String timeStamp = mVtnApiSecurity.getTimestamp();
        // The token is derived from this same nonce and timestamp, so all three must come from one
        // call to be sent together.
        String nonce = mVtnApiSecurity.getNonce();       // GET TIMESTAMP AND NONCE

        String token = mVtnApiSecurity.getToken(nonce, timeStamp);
        String app_version = mVtnApiSecurity.getAppVersion();

        params.put("client_id", client_id);
        params.put("timestamp", timeStamp);
        params.put("nonce", nonce);
        params.put("token", token);
        params.put("app_version", app_version);
    }
}
