/*
 * Receives Firebase Cloud Messaging events and forwards them to native code. A data message's
 * "json" entry goes to the native in-app callback, and a refreshed token goes to
 * LDXNativeActivity.
 */
package com.bellarex.app;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class LDXFirebaseMessagingService extends FirebaseMessagingService {

    public static native void NotificationRecievedInAppCallback(String JsonMessage);

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("LDXFirebaseMessagingService", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("LDXFirebaseMessagingService", "Message data payload: " + remoteMessage.getData());

            // Only the "json" key is passed on, so a payload without that key gives the callback
            // null.
            NotificationRecievedInAppCallback( remoteMessage.getData().get("json") );
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // This check runs independently of the data block, so a message with both payloads
            // forwards its data and logs its body; notification payloads are never forwarded.
            Log.d("LDXFirebaseMessagingService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Called when the registration token is updated; the token is handed to the native activity.
     */
    @Override
    public void onNewToken(String token) {
        Log.d("LDXFirebaseMessagingService", "Refreshed token: " + token);

        LDXNativeActivity.setFirebaseDeviceToken( token );
    }
}
