// Stand-in for OneSignal's class that holds the notification extension's interface (not served as
// a jar; named as the game's code calls it).
package com.onesignal;

import android.content.Context;

public class f3_2 {
    public interface g0_2 {
        void remoteNotificationReceived(Context context, d2_2 notificationReceivedEvent);
    }
}
