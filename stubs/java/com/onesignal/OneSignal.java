// Stand-in for OneSignal's SDK (not served as a jar). Once it has the context and the app id it
// gives the device a player id and tells the subscription observers; a push that reaches this
// device (notificationReceived, as a test or the start plays one) goes to the extension class
// named in the manifest meta-data com.onesignal.NotificationServiceExtension.
package com.onesignal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OneSignal {
    private static Context appContext;
    private static String appId;
    private static String playerId;
    private static final List<OSSubscriptionObserver> observers = new ArrayList<>();

    // Implemented by the notification extension named in the manifest
    public interface OSRemoteNotificationReceivedHandler {
        void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent);
    }

    public static void initWithContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setAppId(String id) {
        appId = id;
        if (appContext != null && playerId == null)
            playerId = UUID.randomUUID().toString();
        Log.i("OneSignal", "app " + appId + " player " + playerId);
    }

    public static void addSubscriptionObserver(OSSubscriptionObserver observer) {
        observers.add(observer);
        if (playerId != null)
            observer.onOSSubscriptionChanged(new OSSubscriptionStateChanges(new OSSubscriptionState(null), new OSSubscriptionState(playerId)));
    }

    public static OSNotificationReceivedEvent notificationReceived(Context context, JSONObject data) throws Exception {
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        String extension = info.metaData.getString("com.onesignal.NotificationServiceExtension");
        OSNotificationReceivedEvent event = new OSNotificationReceivedEvent(new OSNotification(data));
        ((OSRemoteNotificationReceivedHandler) Class.forName(extension).getDeclaredConstructor().newInstance()).remoteNotificationReceived(context, event);
        return event;
    }
}
