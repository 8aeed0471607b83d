/*
 * Stand-in for the Freshchat SDK, which no registry serves: only the members this app calls.
 * There is no Freshchat server here: the FAQ and chat screens are not shown (the calls are logged),
 * and no push message is a Freshchat one.
 */
package com.freshchat.consumer.sdk;

import android.content.Context;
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
        Log.i(TAG, "showFAQs: no Freshchat server here");
    }

    public static void showConversations(Context context) {
        Log.i(TAG, "showConversations: no Freshchat server here");
    }

    public static boolean isFreshchatNotification(RemoteMessage message) {
        return false;
    }

    public static void handleFcmMessage(Context context, RemoteMessage message) {
        Log.i(TAG, "handleFcmMessage: ignored");
    }
}
