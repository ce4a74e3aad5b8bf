/*
 * Turns incoming Firebase messages that carry a data payload into an in-app local broadcast with
 * action TYPE_NOTIFY_EXERCISE. processFirebaseObject copies the type id, id and premium values
 * from the data map into intent extras, parsing them as int and boolean, and adds the notification
 * title and body when present. Receivers registered with LocalBroadcastManager get the resulting
 * intent, and a message with an empty data map produces no broadcast.
 */
package com.obvizo.musclematics.firebase;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.obvizo.musclematics.utils.Constants;
import com.obvizo.musclematics.utils.IntentFilters;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MusclematicsFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG = MusclematicsFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.toString());

        if (remoteMessage.getData() != null) {
            // Messages with only a notification part have an empty data map, so they send nothing.
            if (remoteMessage.getData().size() > 0) {
                processFirebaseObject(remoteMessage.getData(), remoteMessage);
                Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            }
        }
    }

    private void processFirebaseObject(Map<String, String> notificationData, RemoteMessage remoteMessage) {
        Intent intent = new Intent(IntentFilters.TYPE_NOTIFY_EXERCISE);

        // Integer.parseInt throws NumberFormatException on text that is not a decimal integer,
        // which ends the method before the broadcast is sent.
        if (notificationData.containsKey(Constants.TYPE_ID))
            intent.putExtra(Constants.TYPE_ID, Integer.parseInt(notificationData.get(Constants.TYPE_ID)));

        if (notificationData.containsKey(Constants.ID))
            intent.putExtra(Constants.ID, Integer.parseInt(notificationData.get(Constants.ID)));

        // Boolean.parseBoolean gives true only for "true" in any letter case; any other text gives
        // false.
        if (notificationData.containsKey(Constants.PREMIUM))
            intent.putExtra(Constants.PREMIUM, Boolean.parseBoolean(notificationData.get(Constants.PREMIUM)));


        if (remoteMessage != null && remoteMessage.getNotification() != null) {
            if (remoteMessage.getNotification().getTitle() != null)
                intent.putExtra(Constants.TITLE, remoteMessage.getNotification().getTitle());

            if (remoteMessage.getNotification().getBody() != null)
                intent.putExtra(Constants.MESSAGE, remoteMessage.getNotification().getBody());
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
