/*
 * Stand-in for the Freshchat SDK, which no registry serves: only the members this app calls.
 * There is no Freshchat server here: showing the FAQs or the conversations starts the SDK's screen as an intent
 * (action com.freshchat.consumer.sdk.FAQS or .CONVERSATIONS, with the app id and the user set), which no activity
 * answers here; no push message is a Freshchat one.
 */
package com.freshchat.consumer.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.google.firebase.messaging.RemoteMessage;

public class Freshchat {
    private static final String TAG = "FreshchatStandIn";
    private static Freshchat sInstance;

    private FreshchatConfig mConfig;
    private FreshchatNotificationConfig mNotificationConfig;
    private String mPushRegistrationToken;
    private FreshchatUser mUser = new FreshchatUser();

    private Freshchat() {
    }

    public static synchronized Freshchat getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Freshchat();
        }
        return sInstance;
    }

    public void init(FreshchatConfig config) {
        mConfig = config;
    }

    public void setPushRegistrationToken(String token) {
        mPushRegistrationToken = token;
    }

    public void setNotificationConfig(FreshchatNotificationConfig config) {
        mNotificationConfig = config;
    }

    public FreshchatUser getUser() {
        return mUser;
    }

    public void setUser(FreshchatUser user) throws MethodNotAllowedException {
        mUser = user;
    }

    public static void showFAQs(Context context) {
        show(context, "com.freshchat.consumer.sdk.FAQS");
    }

    public static void showConversations(Context context) {
        show(context, "com.freshchat.consumer.sdk.CONVERSATIONS");
    }

    private static void show(Context context, String screen) {
        Freshchat chat = getInstance(context);
        Log.i(TAG, screen + ": no Freshchat server here");
        // Nothing here answers this action, so on Android startActivity throws
        // ActivityNotFoundException unless a test provides an activity for it; the SDK opens its
        // own screen.
        context.startActivity(new Intent(screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("app_id", (chat.mConfig == null) ? null : chat.mConfig.mAppId)
                .putExtra("user_name", chat.mUser.mFirstName).putExtra("user_email", chat.mUser.mEmail));
    }

    public static boolean isFreshchatNotification(RemoteMessage message) {
        return false;
    }

    public static void handleFcmMessage(Context context, RemoteMessage message) {
        Log.i(TAG, "handleFcmMessage: ignored");
    }
}
