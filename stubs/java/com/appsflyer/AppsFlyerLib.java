// Stand-in for AppsFlyer's SDK (not served as a jar): only the members the game calls.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class AppsFlyerLib {
    private static AppsFlyerLib instance;
    private String uid;
    private boolean debugLog;

    public static AppsFlyerLib getInstance() {
        if (instance == null)
            instance = new AppsFlyerLib();
        return instance;
    }

    public void start(Application application) {
        Log.i("AppsFlyer", "start " + application.getPackageName());
    }

    public void setDebugLog(boolean debug) {
        debugLog = debug;
    }

    // The install id is made on first use and kept for the process
    public String getAppsFlyerUID(Context context) {
        if (uid == null)
            uid = System.currentTimeMillis() + "-" + Math.abs(UUID.randomUUID().getLeastSignificantBits());
        return uid;
    }
}
