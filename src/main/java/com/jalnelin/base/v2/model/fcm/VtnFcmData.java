/*
 * Turns a push message into an Android notification and carries its data to the activity opened on
 * tap. A custom JSON string, found under one key in a data map or an intent extra, supplies the
 * title, the message and a payload with autocancel, url and url_type. The raw string is kept and
 * copied into the tap intent, and the second constructor reads that same extra back, so an object
 * rebuilt from the tap intent holds the same fields. buildNotification posts the notification, and
 * the tap intent is built either during parsing or lazily on first use.
 */
package com.jalnelin.base.v2.model.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ParseException;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.jalnelin.base.v2.R;
import com.jalnelin.lib.VtnLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VtnFcmData {
    private final Context mContext;
    private Intent mIntent;

    /**
     * Key under which the custom JSON string travels, both in the incoming data map and in the tap
     * intent's extras.
     */
    private String __DATA_KEY = "vtn_push_notification_data";
    /**
     * Raw JSON string as received; while it is non-null, isValid() is true.
     */
    private String mCustomData = null;

    private String mMessage = null;
    private String mTitle = null;
    private String mUrl = null;
    private boolean mAutoCancel = true;
    /**
     * Set from payload.data.url_type; 0 counts as internal for isInternalURL().
     */
    private int url_type = 0;

    public VtnFcmData(Context context) {
        mContext = context;
        // The title falls back to the app name until the custom JSON supplies one.
        mTitle = mContext.getString(R.string.app_name);
    }

    public VtnFcmData(Context context, Intent intent) {
        mContext = context;
        mTitle = mContext.getString(R.string.app_name);
        parseSourceIntent(intent);
    }

    private void parseSourceIntent(Intent sourceIntent) {
        if(sourceIntent == null) {
            return ;
        }
        if(sourceIntent.hasExtra(__DATA_KEY)) {
            mCustomData = sourceIntent.getStringExtra(__DATA_KEY);
            parseVtnData(mCustomData);
        }
    }

    /**
     * Sets the message from a plain text body; a "message" field in the custom JSON also sets it,
     * and whichever runs last wins.
     */
    public void parseBody(String textBody) {
        if(textBody == null) {
            return ;
        }
        mMessage = textBody;
    }

    public void parseData(Map<String, String> data) {
        if(data == null) {
            return ;
        }

        // The raw string is stored before parsing, so isValid() becomes true even if the JSON
        // later fails to parse.
        if(data.containsKey(__DATA_KEY)) {
            mCustomData = data.get(__DATA_KEY);
            parseVtnData(mCustomData);
        }
    }

    private void parseVtnData(final String data) {
        if(data == null) {
            return ;
        }

        JSONObject jsonData = null;
        // Malformed JSON is logged and jsonData stays null, so the method returns after the trace
        // with title and message unchanged.
        try {
            jsonData = new JSONObject(data);
        } catch(JSONException e) {
            VtnLog.e(e.getMessage());
        }

        VtnLog.trace("mData: "+jsonData);

        if(jsonData == null) {
            return ;
        }

        if(jsonData.has("title")) {
            mTitle = jsonData.optString("title");
        }

        if(jsonData.has("message")) {
            mMessage = jsonData.optString("message");
        }

        JSONObject payload = jsonData.optJSONObject("payload");

        VtnLog.trace("payload: "+payload);

        // Without a payload, no tap intent is built here; getContentIntent builds it lazily
        // instead.
        if(payload == null) {
            return ;
        }

        mAutoCancel = payload.optBoolean("autocancel", true);

        // optString yields "" when "url" is missing, so once a payload exists getUrl() is
        // non-null.
        mUrl = payload.optString("url");

        JSONObject payloadData = payload.optJSONObject("data");

        if(payloadData != null) {
            url_type = payloadData.optInt("url_type", 0);
        }

        setupContentIntent();
    }

    private void setupContentIntent() {
        // Targets an explicit component whose class name is the package name plus "." plus a
        // string resource; for example, package "com.x" and name "Open" give "com.x.Open". The raw
        // data is attached as an extra under the same key that parseSourceIntent reads.
        Intent intent = getVtnBaseActivity();
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(__DATA_KEY, mCustomData);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent = intent;
    }

    private Intent getVtnBaseActivity() {
        final Intent intent = new Intent();
        intent.setPackage(mContext.getPackageName());
        intent.setClassName(mContext.getPackageName(), mContext.getPackageName()+"."+mContext.getString(R.string.vtn_notification_handler_activity_name));
        return intent;
    }

    public void buildNotification() {


        final Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Posts on the "Notification" channel id with the default notification sound.
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, "Notification");
        notificationBuilder.setSmallIcon(R.drawable.vtn_notification_logo_square);
        notificationBuilder.setContentTitle(getTitle());
        notificationBuilder.setContentText(getMessage());
        notificationBuilder.setAutoCancel(getAutoCancel());
        notificationBuilder.setSound(soundUri);
        notificationBuilder.setContentIntent(getContentIntent(mContext));
        final NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotificationLevel() always returns 0, so every notification uses id 0 and replaces
        // the one shown before it.
        notificationManager.notify(getNotificationLevel(), notificationBuilder.build());
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMessage() {
        return mMessage;
    }

    public PendingIntent getContentIntent(Context context) {
        if(mIntent == null) {
            setupContentIntent();
        }
        // The request code is the current time truncated to int, so each call gets a distinct
        // PendingIntent, and FLAG_UPDATE_CURRENT does not overwrite the extras of one already
        // given to an earlier notification.
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private boolean getAutoCancel() {
        return mAutoCancel;
    }

    private int getNotificationLevel() {
        return 0;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getUrlType() {
        return url_type;
    }

    /**
     * True when url_type is absent or 0.
     */
    public boolean isInternalURL() {
        return (getUrlType() == 0);
    }

    public boolean isValid() {
        return (mCustomData != null);
    }

    /**
     * Returns a VIEW intent for the URL, or null when there is no URL or parsing throws; an empty
     * URL still produces an intent.
     */
    public Intent getExternalUrlIntent() {
        if(getUrl() != null) {
            try {
                Uri uri = Uri.parse(getUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                return intent;
            } catch(ParseException| IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }
}
