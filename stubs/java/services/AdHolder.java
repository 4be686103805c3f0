// Stand-in for the ad service's holder (not had here): one AdManager for the process.
package services;

public class AdHolder {
    private static final AdManager manager = new AdManager();

    public static AdManager getInstance() {
        return manager;
    }
}
