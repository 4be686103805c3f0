// Stand-in for Play services' availability check (not served as a jar; named as the game's code
// calls it): i() the status on this device (0, available, unless a test sets another), m() whether
// the user can mend it, q() shows the error.
package h4;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class c_2 {
    public static int status = 0;
    private static final c_2 instance = new c_2();

    public static c_2 p() {
        return instance;
    }

    public int i(Context context) {
        return status;
    }

    // SERVICE_MISSING, SERVICE_VERSION_UPDATE_REQUIRED, SERVICE_DISABLED, SERVICE_INVALID, SERVICE_UPDATING
    public boolean m(int code) {
        return code == 1 || code == 2 || code == 3 || code == 9 || code == 18;
    }

    public boolean q(Activity activity, int code, int requestCode) {
        Log.i("GoogleApiAvailability", "error dialog " + code + " " + requestCode);
        return true;
    }
}
