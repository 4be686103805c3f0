// Stand-in for OneSignal's notification-received event (not served as a jar; named as the game's
// code calls it): c() is the notification, b() completes the event with the one to show.
package com.onesignal;

public class d2_2 {
    private final t1_2 notification;
    public s1_2 completed;

    public d2_2(t1_2 notification) {
        this.notification = notification;
    }

    public t1_2 c() {
        return notification;
    }

    public void b(s1_2 shown) {
        completed = shown;
    }
}
