// Stand-in for the AdMob service's holder (not had here): initialize() makes its one AdmobManager.
package services;

public class AdmobHolder {
    private static AdmobManager manager;

    public static void initialize() {
        if (manager == null)
            manager = new AdmobManager();
    }

    public static AdmobManager getInstance() {
        return manager;
    }
}
