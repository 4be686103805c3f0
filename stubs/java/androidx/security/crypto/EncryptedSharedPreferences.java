// Stand-in for AndroidX Security's EncryptedSharedPreferences (not served as a jar here): there is
// no device keystore here, so the preferences are plain ones under the given name.
package androidx.security.crypto;

import android.content.Context;
import android.content.SharedPreferences;

public final class EncryptedSharedPreferences {
    public enum PrefKeyEncryptionScheme { AES256_SIV }

    public enum PrefValueEncryptionScheme { AES256_GCM }

    public static SharedPreferences create(String fileName, String masterKeyAlias, Context context, PrefKeyEncryptionScheme prefKeyEncryptionScheme, PrefValueEncryptionScheme prefValueEncryptionScheme) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }
}
