/*
 * Keeps the signed-in user ID, a guest ID, a push token and device identifiers in preferences
 * through VtnPreferences, under keys such as "vtn_auth" and "vtn_aid". isAuth and getUserId both
 * just read "vtn_auth", which login parsing and logout write. prepareDeviceId looks up the Google
 * advertising ID on an AsyncTask, falls back to Amazon settings, stores the result, then runs a
 * callback on the main thread. getAdvertisingId only returns what that task last stored. When the
 * child-directed flag is set, no advertising or Android ID is read.
 */
package com.jalnelin.base.v2.model.auth.user;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.jalnelin.base.v2.R;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.preferences.VtnPreferences;

import java.io.IOException;
import java.util.UUID;

public class VtnUserProfile
{
    private AsyncTask <Void,Void,Void> mAsyncTask;
    protected final Context mContext;

    public VtnUserProfile(Context context)
    {
        mContext = context;
    }

    /**
     * "42" stores 42, while null, "" or "abc" all become 0, with "abc" traced first, and the int
     * overload then ignores the 0.
     */
    public VtnUserProfile parseLoginResponse(String user_id){
        int userId = 0;

        try{
            if( (user_id != null) && (! "".equals(user_id)) ) {  userId = Integer.parseInt(user_id);  }
        } catch (NumberFormatException nfe){
            VtnLog.trace("INVALID USER ID: "+user_id);
        }

        return  parseLoginResponse(userId);
    }
    /**
     * Only a positive ID is written, so zero or a negative value keeps the ID stored before rather
     * than signing the user out.
     */
    public VtnUserProfile parseLoginResponse(int user_id){

        if( user_id > 0 )
        {
            setUserProfile(user_id);
        }
        return this;
    }

    /**
     * Writing 0 makes isAuth false and getUserId return 0, the same as never having logged in.
     */
    public void logout(){
        setUserProfile(0);
    }

    private void setUserProfile(int user_id)
    {
        VtnPreferences.putInt(mContext, "vtn_auth", user_id);
    }

    private int getUserProfile(){
        return VtnPreferences.getInt(mContext,"vtn_auth",0);
    }

    public boolean isAuth(){
        return (this.getUserProfile() > 0);
    }

    public int getUserId(){
        return this.getUserProfile();
    }

    public void prepareDeviceId(Runnable mRunnable)
    {
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only the newest
        // request's callback runs.
        if(mAsyncTask != null){
            mAsyncTask.cancel(true);
        }

        mAsyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                if( mContext != null )
                {
                    String advertisingId = "";

                    // In child-directed mode this lookup is skipped and the Amazon one skips
                    // itself too, so "" is stored.
                    if (!isChildDirectedTreatmentApp()) {
                        try {
                            AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                            if (idInfo != null) {
                                advertisingId = idInfo.getId();
                            }
                        } catch (IOException e) {
                            VtnLog.e(e.getMessage());
                        } catch (IllegalStateException ise) {
                            VtnLog.e(ise.getMessage());
                        } catch (GooglePlayServicesNotAvailableException gs) {
                            VtnLog.e(gs.getMessage());
                        } catch (GooglePlayServicesRepairableException gr) {
                            VtnLog.e(gr.getMessage());
                        }
                    }

                    VtnLog.trace(VtnUserProfile.class.getSimpleName(), "AdId: " + advertisingId);

                    // The ID stays empty when any caught error occurs or no ID comes back; only
                    // then are the Amazon settings read.
                    if (isEmptyStr(advertisingId)) {
                        advertisingId = getAmazonAdvertisingID();
                        VtnLog.trace(VtnUserProfile.class.getSimpleName(), "AMAZON AdId: " + advertisingId);
                    }

                    VtnPreferences.putString(mContext, "vtn_aid", advertisingId);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if(mRunnable != null){ mRunnable.run(); }
            }

        }.execute();
    }

    public String getAdvertisingId(){
        return VtnPreferences.getString(mContext, "vtn_aid", "");
    }

    public String getUUID(){
        return VtnPreferences.getString(mContext, "vtn_uuid", "");
    }

    private boolean isEmptyStr(String str){
        return (str == null || "".equals(str));
    }

    /**
     * Returns the ID only when "limit_ad_tracking" is 0; any other value, or a missing setting,
     * gives "".
     */
    private String getAmazonAdvertisingID()
    {
        String aid = "";

        if(! isChildDirectedTreatmentApp()) {
            try {
                if (mContext != null) {
                    ContentResolver contentResolver = mContext.getContentResolver();
                    // Throws SettingNotFoundException on devices without the Amazon ad settings
                    int limitAdTracking = Settings.Secure.getInt(
                            contentResolver,
                            "limit_ad_tracking");

                    if (limitAdTracking == 0) {
                        aid = Settings.Secure.getString(
                                contentResolver,
                                "advertising_id");
                    }
                }
            } catch (Settings.SettingNotFoundException e) { }
        }
        VtnLog.logger(VtnUserProfile.class.getSimpleName(),"AmazonAdvertisingID: "+aid);
        return(aid);
    }

    /**
     * The fallback order is ANDROID_ID, then the stored advertising ID, then a UUID, and in
     * child-directed mode the first two stay null. The UUID is created and persisted on the first
     * call even when it is not returned, so later calls see the same value.
     */
    public String getDeviceId(){
        String deviceId = null;
        String advertisingID = null;

        if(! isChildDirectedTreatmentApp()) {
            deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            advertisingID = this.getAdvertisingId();
        }

        String uuid = this.getUUID();

        if( isEmptyStr(uuid) ) {
            uuid = UUID.randomUUID().toString();
            VtnPreferences.putString(mContext, "vtn_uuid", uuid);
        }

        if( deviceId == null ){
            deviceId = advertisingID;
        }

        if(deviceId == null) {
            deviceId = uuid;
        }

        return deviceId;
    }

    /**
     * Non-positive IDs are ignored, so an earlier guest ID is kept.
     */
    public VtnUserProfile updateGuestId(int guestId){
        if(guestId > 0) {
            VtnPreferences.putInt(mContext, "vtn_guest_id", guestId);
        }
        return this;
    }

    public int getGuestId(){
        return VtnPreferences.getInt(mContext,"vtn_guest_id",0);
    }

    public void updatePushNotificationToken(String token){
        VtnPreferences.putString(mContext,"vtn_fcm_token",token);
    }

    public String getPushNotificationToken(){
        return VtnPreferences.getString(mContext, "vtn_fcm_token", "");
    }

    public void refreshDeviceAdId() {
        prepareDeviceId(new Runnable() {
            @Override
            public void run() {
                VtnLog.logger(VtnUserProfile.class.getSimpleName() ,"DEVICE AD ID REFRESHED");
            }
        });
    }

    /**
     * Read from a boolean resource on each call, and it gates every advertising and Android ID
     * read in this class.
     */
    protected boolean isChildDirectedTreatmentApp(){
        return mContext .getResources().getBoolean(R.bool.vtn_child_directed_treatment_app);
    }
}
