// Stand-in for the ad service's life cycle hooks (not had here): logged under the tag Ads.
package services;

import android.util.Log;

public class AdLifecycle {
    public static void pause() {
        Log.i("Ads", "lifecycle pause");
    }

    public static void resume() {
        Log.i("Ads", "lifecycle resume");
    }

    public static void destroy() {
        Log.i("Ads", "lifecycle destroy");
    }
}
