package com.obvizo.musclematics.firebase;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Forwards data pushes to the app as a local broadcast.
 */
public class MusclematicsFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG = MusclematicsFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.toString());

        // Messages without data entries, including notification-only ones, produce no broadcast.
        if (remoteMessage.getData() != null) {
            if (remoteMessage.getData().size() > 0) {
                processFirebaseObject(remoteMessage.getData(), remoteMessage);
                Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            }
        }
    }

    /**
     * Receivers must filter on this exact action string; the broadcast stays within the process.
     */
    private void processFirebaseObject(Map<String, String> notificationData, RemoteMessage remoteMessage) {
        Intent intent = new Intent("com.obvizo.musclematics.firebase.exercise");

        // typeId and id must be decimal integers, or parseInt throws NumberFormatException.
        if (notificationData.containsKey("typeId"))
            intent.putExtra("typeId", Integer.parseInt(notificationData.get("typeId")));

        if (notificationData.containsKey("id"))
            intent.putExtra("id", Integer.parseInt(notificationData.get("id")));

        // Any value other than "true", ignoring case, gives false.
        if (notificationData.containsKey("premium"))
            intent.putExtra("premium", Boolean.parseBoolean(notificationData.get("premium")));


        // Title and body come only from the notification part, not from the data map.
        if (remoteMessage != null && remoteMessage.getNotification() != null) {
            if (remoteMessage.getNotification().getTitle() != null)
                intent.putExtra("title", remoteMessage.getNotification().getTitle());

            if (remoteMessage.getNotification().getBody() != null)
                intent.putExtra("body", remoteMessage.getNotification().getBody());
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
