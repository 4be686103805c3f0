// Stand-in for AndroidX's permission check (not served as a jar here): the framework's own call.
package permissioncheck;

import android.content.Context;

public class PermissionStatus {
    public static int check(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
