/*
 * Handles each incoming OneSignal remote notification by logging its additional data and
 * completing the event with an unmodified mutable copy, so the notification goes on as received.
 */
package com.dortara.java;

import android.content.Context;
import android.util.Log;

import com.onesignal.OSMutableNotification;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

public class NotificationServiceExtension
    implements OneSignal.OSRemoteNotificationReceivedHandler
{

    public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent)
    {
        OSNotification notification = notificationReceivedEvent.getNotification();
        OSMutableNotification mutableNotification = notification.mutableCopy();
        Log.i("OneSignal", String.format("Received Notification Data: %s", notification.getAdditionalData()));
        // Completing the event hands the notification back to OneSignal; the copy is unchanged, so
        // its content stays as received.
        notificationReceivedEvent.complete(mutableNotification);
    }
}
