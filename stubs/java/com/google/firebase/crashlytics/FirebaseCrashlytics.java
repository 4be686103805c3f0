// Stand-in for Firebase Crashlytics (not served as a jar): keys and messages are logged under the
// tag FirebaseCrashlytics instead of being sent.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;

    public static FirebaseCrashlytics getInstance() {
        if (instance == null)
            instance = new FirebaseCrashlytics();
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        Log.i("FirebaseCrashlytics", "collection " + enabled);
    }

    public void setCustomKey(String key, boolean value) {
        Log.i("FirebaseCrashlytics", "key " + key + "=" + value);
    }

    public void setCustomKey(String key, String value) {
        Log.i("FirebaseCrashlytics", "key " + key + "=" + value);
    }

    public void log(String message) {
        Log.i("FirebaseCrashlytics", "log " + message);
    }
}
