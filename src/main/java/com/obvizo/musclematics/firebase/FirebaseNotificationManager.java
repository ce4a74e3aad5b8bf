/*
 * Builds and posts a system notification whose tap opens MainActivity with the id, type id and
 * premium flag copied from the incoming intent. Each call uses notificationCounter both as the
 * PendingIntent request code and as the notification id, then increments it, so successive
 * notifications from one instance stack rather than replace each other. On Lollipop and later the
 * notification gets a dedicated small icon and a red accent colour, while earlier versions fall
 * back to the launcher icon.
 */
package com.obvizo.musclematics.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.obvizo.musclematics.R;
import com.obvizo.musclematics.ui.main.MainActivity;
import com.obvizo.musclematics.utils.Constants;

public class FirebaseNotificationManager {

    /**
     * Id and request code for the next notification, held per instance and starting at zero.
     */
    int notificationCounter = 0;

    public void showNotificationMessage(Intent intent, Context context, String title, String body) {

        Intent notificationIntent = new Intent(context, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are closed so the tap
        // returns to it.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Missing extras default to 0 for both ids and to false for premium, so MainActivity
        // always receives all three keys.
        notificationIntent.putExtra(Constants.ID, intent.getIntExtra(Constants.ID, 0));
        notificationIntent.putExtra(Constants.TYPE_ID, intent.getIntExtra(Constants.TYPE_ID, 0));
        notificationIntent.putExtra(Constants.PREMIUM, intent.getBooleanExtra(Constants.PREMIUM, false));

        // The request code is this notification's id, so each notification keeps its own
        // PendingIntent and extras; FLAG_CANCEL_CURRENT replaces only one left with the same code.
        PendingIntent intentMain = PendingIntent.getActivity(context,
                notificationCounter, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        Notification notification;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notification = mBuilder.setTicker(title).setWhen(0)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentIntent(intentMain)

                    .setSmallIcon(R.drawable.ic_notification)
                    .setColor(context.getResources().getColor(R.color.red))
                    .setContentText(body)
                    .build();
        } else {
            notification = mBuilder.setSmallIcon(R.mipmap.ic_launcher).setTicker(title).setWhen(0)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentIntent(intentMain)
                    .setContentText(body)
                    .build();
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Post-increment: the first call posts with id 0 and leaves the counter at 1 for the next
        // call.
        notificationManager.notify(notificationCounter++, notification);
    }
}
