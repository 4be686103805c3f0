package com.dortara.java;

import android.content.Context;
import android.util.Log;

import com.onesignal.d2_2;
import com.onesignal.f3_2;
import com.onesignal.s1_2;
import com.onesignal.t1_2;

public class NotificationServiceExtension
    implements f3_2.g0_2
{

    public NotificationServiceExtension()
    {
    }

    public void remoteNotificationReceived(Context context, d2_2 notificationReceivedEvent)
    {
        t1_2 oSNotification = notificationReceivedEvent.c();
        s1_2 mutableOSNotification = oSNotification.p();
        Log.i("OneSignal", String.format("Received Notification Data: %s", new Object[] {
            oSNotification.d()
        }));
        notificationReceivedEvent.b(mutableOSNotification);
    }
}
