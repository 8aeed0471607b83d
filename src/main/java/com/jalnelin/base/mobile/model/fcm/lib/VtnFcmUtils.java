/*
 * Keeps the push token and topic subscriptions current and routes Freshchat messages. The instance
 * method fetches the current token asynchronously, stores it in the user profile, then subscribes
 * to the configured topics. The messaging service calls the static helpers directly when a token
 * refreshes or a message arrives.
 */
package com.jalnelin.base.mobile.model.fcm.lib;

import android.content.Context;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.jalnelin.base.mobile.model.bridge.library.freshChat.VtnLibraryBridgeFreshChat;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.lib.VtnLog;

import java.util.Set;

public class VtnFcmUtils {
    /**
     * Kept for the asynchronous callback, which runs after the constructor returns.
     */
    private final Context mContext;
    public VtnFcmUtils(Context context) {
        mContext = context;
    }

    public void checkForPushNotificationTokenUpdate() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // On failure nothing is stored or subscribed; the exception is only
                        // logged.
                        if (!task.isSuccessful()) {
                            VtnLog.w("FCM", "getInstanceId failed: " + task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        VtnLog.trace("FCM TOKEN", token);
                        new VtnUserProfile( mContext ).updatePushNotificationToken( token );

                        // Subscribing follows the profile update, so topics are renewed whenever a
                        // token is fetched.
                        subscribeToFirebaseTopics( mContext );

                    }
                });
    }

        /**
         * Subscribes to each configured topic. The requests are fire-and-forget, and the
         * completion callback only logs, whether or not the task succeeded.
         */
        public static void subscribeToFirebaseTopics( Context mContext ) {

            Set<String> topicList = VtnBaseApiConfig.getFirebaseSubscribeTopicList(mContext);
            // A null topic set means no subscriptions; an empty set loops zero times.
            if ( topicList != null ) {
                for (String topicStr: topicList) {
                    VtnLog.trace("VTN_FIREBASE", "Subscribing to topic: " + topicStr);
                    FirebaseMessaging.getInstance().subscribeToTopic(topicStr)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    VtnLog.trace("VTN_FIREBASE", "onComplete");
                                }
                            });
                }
            }
        }

    public static void checkForFreshChatNotification(Context mContext, RemoteMessage remoteMessage) {
        VtnLibraryBridgeFreshChat mLibFChat = new VtnLibraryBridgeFreshChat(mContext);
        // The bridge must report Freshchat available before the SDK is asked to classify or handle
        // the message; otherwise the message is ignored here.
        if (mLibFChat.isAvailable() && Freshchat.isFreshchatNotification(remoteMessage)) {
            Freshchat.handleFcmMessage(mContext, remoteMessage);
        }
    }

}
