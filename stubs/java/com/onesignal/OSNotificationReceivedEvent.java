// Stand-in for OneSignal's OSNotificationReceivedEvent (not served as a jar here): the received
// notification, and the one the extension completes the event with (null shows none).
package com.onesignal;

public class OSNotificationReceivedEvent {
    private final OSNotification notification;
    public OSNotification completed;

    public OSNotificationReceivedEvent(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }

    public void complete(OSNotification notification) {
        completed = notification;
    }
}
