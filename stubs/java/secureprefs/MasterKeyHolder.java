// Stand-in for AndroidX's master key (not served as a jar here): the keystore is a device, so the
// key is its alias alone.
package secureprefs;

public class MasterKeyHolder {
    public static final String keyAlias = "_androidx_security_master_key_";

    public static String getOrCreate(String alias) {
        return alias;
    }
}
