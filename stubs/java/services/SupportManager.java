// Stand-in for the support chat service (not had here): ready once set up with a context, it has
// no conversation or user id to give; calls are logged under the tag Support.
package services;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class SupportManager {
    private Context context;

    public void setupManager(Context context) {
        this.context = context;
    }

    public boolean isReady() {
        return context != null;
    }

    public String getId() {
        return "";
    }

    public boolean show(Map<String, Object> options) {
        Log.i("Support", "show " + options + " ready " + isReady());
        return isReady();
    }

    public void close() {
        Log.i("Support", "close");
    }

    public void onResume() {
        Log.i("Support", "onResume");
    }

    public void onStop() {
        Log.i("Support", "onStop");
    }
}
