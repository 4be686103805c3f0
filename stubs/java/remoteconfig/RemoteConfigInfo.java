// Stand-in for Firebase Remote Config's info (not served as a jar).
package remoteconfig;

public class RemoteConfigInfo {
    private final RemoteConfigSettings settings;

    RemoteConfigInfo(RemoteConfigSettings settings) {
        this.settings = settings;
    }

    public RemoteConfigSettings getSettings() {
        return settings;
    }
}
