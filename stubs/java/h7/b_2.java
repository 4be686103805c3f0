// Stand-in for the Play licence checker (not served as a jar; named as the game's code calls it).
// There is no licence server here: the check is made when the checker is made and is always
// refused (NOT_LICENSED, 561, with no response data). k() is its onDestroy.
package h7;

import android.content.Context;
import android.util.Log;

public class b_2 {
    public static final int NOT_LICENSED = 561;

    public b_2(Context context, e_2 policy, String encodedPublicKey) {
        policy.b(NOT_LICENSED, null);
        Log.i("LicenseChecker", "refused " + NOT_LICENSED);
    }

    public void k() {
        Log.i("LicenseChecker", "destroyed");
    }
}
