// Stand-in for AndroidX's encrypted preferences (not served as a jar here). The device keystore is
// a device, so the preferences are plain ones under the given name.
package secureprefs;

import android.content.Context;
import android.content.SharedPreferences;

public class EncryptedPrefs {
    public enum KeyScheme { AES256_SIV }

    public enum ValueScheme { AES256_GCM }

    public static SharedPreferences create(String name, String masterKeyAlias, Context context, KeyScheme keyScheme, ValueScheme valueScheme) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
