// Stand-in for AndroidX's permission request (not served as a jar here): the framework's own calls.
package permissionrequest;

import android.app.Activity;

public class PermissionRequester {
    public static boolean shouldShowRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void request(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
