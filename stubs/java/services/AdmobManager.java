// Stand-in for the AdMob service (not had here): it has no ad unit and no ad ever fills, so a load
// ends in NO_FILL (3), which getAdErrorCode then reports. Calls are logged under the tag Admob.
package services;

import android.content.Context;
import android.util.Log;

public class AdmobManager {
    public static final String NO_FILL = "3";
    private Context context;
    private long interstitialCallback;
    private String errorCode;

    public void setupManager(Context context) {
        this.context = context;
    }

    public void setup() {
        Log.i("Admob", "setup");
    }

    public boolean checkAdmobisInstalled() {
        return context != null;
    }

    public void setAdmobInterstitialCallback(long callback) {
        interstitialCallback = callback;
    }

    public void loadAd(int type) {
        errorCode = NO_FILL;
        Log.i("Admob", "load " + type + " failed " + NO_FILL);
    }

    public boolean isLoadingAdmob() {
        return false;
    }

    public void showInterstitial() {
        Log.i("Admob", "show interstitial: no ad loaded, callback " + interstitialCallback);
    }

    public boolean getAdIds(String[] ids) {
        return false;
    }

    public boolean getAdErrorCode(String[] out) {
        if (errorCode == null)
            return false;
        out[0] = errorCode;
        return true;
    }

    public void destroyAd() {
        Log.i("Admob", "destroy");
    }
}
