/*
 * Keeps the last Google Play services availability check in static fields. getStatus and fillInfo
 * run the check again on every call, and that also sets checked. isChecked and isAvailable only
 * read the last result and stay false until one of those two methods has run.
 */
package services;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dortara.java.helper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GmsUtils {
    private static boolean checked;
    private static boolean available;
    private static int status;

    public static boolean isChecked() {
        return checked;
    }

    public static boolean isAvailable() {
        return available;
    }

    // Google Play services' status code on this device, 0 when available
    public static String getStatus() {
        check(helper.getContext());
        return String.valueOf(status);
    }

    // The version names of the named Google packages ("" where missing); true when Play services are available
    public static boolean fillInfo(Context context, String[] packages, String[] versions) {
        check(context);
        // The loop stops at the shorter array, so extra names or slots are left as they were; for
        // example, three packages and two slots fill only versions[0] and versions[1].
        for (int i = 0; i < packages.length && i < versions.length; ++i) {
            try {
                versions[i] = context.getPackageManager().getPackageInfo(packages[i], 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                versions[i] = "";
            }
        }
        return available;
    }

    private static void check(Context context) {
        status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        available = status == ConnectionResult.SUCCESS;
        checked = true;
    }
}
