// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (not served as a jar here). The values
// that the server would send are set with setServerValue (by a test or the start); fetch takes
// them, activate makes them the ones that getLong reads.
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, Long> server = new HashMap<>();
    private final Map<String, Long> fetched = new HashMap<>();
    private final Map<String, Long> active = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static FirebaseRemoteConfig getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteConfig();
        return instance;
    }

    public void setServerValue(String key, long value) {
        server.put(key, value);
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings);
    }

    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        fetched.clear();
        fetched.putAll(server);
        Log.i("RemoteConfig", "fetch " + fetched);
        return new Task<Void>(null, null);
    }

    public Task<Boolean> activate() {
        boolean changed = !active.equals(fetched);
        active.clear();
        active.putAll(fetched);
        return new Task<Boolean>(changed, null);
    }

    public long getLong(String key) {
        Long value = active.get(key);
        return value == null ? 0L : value;
    }
}
