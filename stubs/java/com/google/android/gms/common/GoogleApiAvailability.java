// Stand-in for Play services' GoogleApiAvailability (not served as a jar here): the status on this
// device is ConnectionResult.SUCCESS unless a test sets another; showing the error dialog logs it.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleApiAvailability {
    public static int status = ConnectionResult.SUCCESS;
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return status;
    }

    // SERVICE_MISSING, SERVICE_VERSION_UPDATE_REQUIRED, SERVICE_DISABLED, SERVICE_INVALID, SERVICE_UPDATING
    public boolean isUserResolvableError(int code) {
        return code == 1 || code == 2 || code == 3 || code == 9 || code == 18;
    }

    public boolean showErrorDialogFragment(Activity activity, int code, int requestCode) {
        Log.i("GoogleApiAvailability", "error dialog " + code + " " + requestCode);
        return true;
    }
}
