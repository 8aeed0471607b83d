/*
 * Handles incoming push messages and token refreshes. Each message's notification body and data
 * map go into one VtnFcmData, which then builds the notification. Data it rejects is offered to
 * Freshchat first. A new token is saved to the user profile, and topic subscriptions are renewed.
 */
package com.jalnelin.base.mobile.model.fcm.lib;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.fcm.VtnFcmData;
import com.jalnelin.lib.VtnLog;

public class VtnBaseFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        VtnLog.trace("FirebaseMessagingService", "From: " + remoteMessage.getFrom());

        // One parser per message; the body and the data are parsed into the same object before the
        // build.
        VtnFcmData FCMData = new VtnFcmData(this);

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            VtnLog.trace("FirebaseMessagingService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            FCMData.parseBody(remoteMessage.getNotification().getBody());
        }

        // Runs even for an empty data map; only the Freshchat check below needs entries.
        FCMData.parseData( remoteMessage.getData() );

        if (remoteMessage.getData().size() > 0) {
            VtnLog.trace("FirebaseMessagingService", "Message data payload: " + remoteMessage.getData());
            // Data that VtnFcmData rejects is handed to the Freshchat check.
            if ( FCMData.isValid() == false ) {
                VtnFcmUtils.checkForFreshChatNotification(this, remoteMessage);
            }
        }

        FCMData.buildNotification();

        super.onMessageReceived(remoteMessage);
    }

    @Override
    public void onNewToken(String fcmToken) {
        super.onNewToken(fcmToken);
        VtnLog.trace("Refreshed token: " + fcmToken);
        // Both calls need an application context; without one the token is only logged.
        if (getApplicationContext() != null) {
            new VtnUserProfile(getApplicationContext()).updatePushNotificationToken(fcmToken);
            VtnFcmUtils.subscribeToFirebaseTopics(getApplicationContext());
        }
    }
}
