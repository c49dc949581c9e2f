/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification that opens Login
 * when tapped. onMessageReceived reads the message's notification title and body and builds the
 * notification with the default sound. On Android O and later it first registers channel "100"
 * with high importance. The static notificationId cycles so successive notifications stack instead
 * of replacing each other.
 */
package com.garvino.ecampus;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class Notification extends FirebaseMessagingService {
    /**
     * Shared across messages. At 100 the notification still uses id 100 and the value becomes 101;
     * the next message resets it to 0, so ids run from 0 to 100.
     */
    public static int notificationId;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        System.out.println(remoteMessage.toString());
        String title = remoteMessage.getNotification().getTitle();
        String body = remoteMessage.getNotification().getBody();
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent loginIntent = new Intent(this, Login.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // CLEAR_TOP brings an existing Login to the top instead of stacking another, and
        // FLAG_ONE_SHOT lets the pending intent fire only once.
        PendingIntent pi = PendingIntent.getActivity(this, 0, loginIntent, PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.noti);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(body);
        mBuilder.setAutoCancel(true);
        mBuilder.setSound(soundUri);
        mBuilder.setContentIntent(pi);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating a channel whose id already exists does not
        // add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String channelId = "100";
            CharSequence name = "3PO";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.WHITE);
            mBuilder.setChannelId(channelId);
            notificationManager.createNotificationChannel(mChannel);
        }
        if (notificationId > 100)
            notificationId = 0;
        notificationManager.notify(notificationId++, mBuilder.build());
    }
}
