// Stand-in for the ad service's manager (not had here): no ad; each call is logged under the tag Ads.
package services;

import android.util.Log;

public class AdManager {
    public void onPause() {
        Log.i("Ads", "manager onPause");
    }

    public void onResume() {
        Log.i("Ads", "manager onResume");
    }

    public void pause() {
        Log.i("Ads", "manager pause");
    }

    public void close() {
        Log.i("Ads", "manager close");
    }

    public void sendCommand(String command) {
        Log.i("Ads", "manager command " + command);
    }

    public void onCallback(int id) {
        Log.i("Ads", "manager callback " + id);
    }
}
