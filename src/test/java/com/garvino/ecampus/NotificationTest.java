/*
 * Drives the messaging service with a hand-built push message and inspects the result through
 * Robolectric's shadow of NotificationManager: the channel, title, text, icon, auto-cancel flag
 * and a content intent that opens Login. The notification counter is a static field shared by
 * every service instance and test, so each test sets it before sending. The tests then check how
 * the counter advances and wraps.
 */
package com.garvino.ecampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * Builds a RemoteMessage from a bundle with the title and body under the keys the Firebase
     * messaging client uses for a notification payload, plus the "gcm.n.e" entry set to "1".
     */
    static RemoteMessage message(String title, String body) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.title", title);
        bundle.putString("gcm.n.body", body);
        bundle.putString("gcm.n.e", "1");
        return new RemoteMessage(bundle);
    }

    @Test
    public void aPushMessageBecomesANotificationThatOpensLogin() {
        Notification service = Robolectric.buildService(Notification.class).create().get();
        // Setting the static counter makes the posted id predictable: starting from 5, the
        // notification is posted under 5 and the counter ends at 6.
        Notification.notificationId = 5;
        service.onMessageReceived(message("Results out", "Semester results are published"));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotificationChannel returns null for an unknown id, so the next line would throw if
        // the message had not created channel "100".
        NotificationChannel channel = manager.getNotificationChannel("100");
        assertEquals("3PO", channel.getName().toString());
        android.app.Notification posted = shadowOf(manager).getNotification(5);
        assertEquals("Results out", posted.extras.getString(android.app.Notification.EXTRA_TITLE));
        assertEquals("Semester results are published", posted.extras.getString(android.app.Notification.EXTRA_TEXT));
        assertEquals(R.drawable.noti, posted.getSmallIcon().getResId());
        assertTrue((posted.flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals("100", posted.getChannelId());
        // The shadow of the PendingIntent exposes the Intent it wraps, whose component must be
        // Login.
        assertEquals(Login.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(6, Notification.notificationId);
    }

    @Test
    public void idsWrapAfterOneHundred() {
        Notification service = Robolectric.buildService(Notification.class).create().get();
        // Worked case: starting at 101, the notification goes out under id 0 and the counter ends
        // at 1, so ids past one hundred start again from zero.
        Notification.notificationId = 101;
        service.onMessageReceived(message("a", "b"));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(0));
        assertEquals(1, Notification.notificationId);
    }
}
