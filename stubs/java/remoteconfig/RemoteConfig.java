// Stand-in for Firebase Remote Config (not served as a jar). The values that the server would send
// are set with setServerValue (by a test or the start); fetch takes them, activate makes them the
// ones that getLong reads.
package remoteconfig;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.tasks.Task;

public class RemoteConfig {
    private static RemoteConfig instance;
    private final Map<String, Long> server = new HashMap<>();
    private final Map<String, Long> fetched = new HashMap<>();
    private final Map<String, Long> active = new HashMap<>();
    private RemoteConfigSettings settings = new RemoteConfigSettings.Builder().build();

    public static RemoteConfig getInstance() {
        if (instance == null)
            instance = new RemoteConfig();
        return instance;
    }

    public void setServerValue(String key, long value) {
        server.put(key, value);
    }

    public void setConfigSettings(RemoteConfigSettings settings) {
        this.settings = settings;
    }

    public RemoteConfigInfo getInfo() {
        return new RemoteConfigInfo(settings);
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
