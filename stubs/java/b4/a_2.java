// Stand-in for Google sign-in's result reader (not served as a jar; named as the game's code calls
// it): j.a(data) reads the sign-in screen's answer. A successful answer carries the account in the
// extras email, givenName and familyName and becomes the device's signed-in account; a failed one
// carries its status code in the extra status (12501, cancelled, when absent); no data, no result.
package b4;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import e4.c_2;

public class a_2 {
    public static final a_2 j = new a_2();

    public c_2 a(Intent data) {
        if (data == null)
            return null;
        String email = data.getStringExtra("email");
        if (email == null)
            return new c_2(new Status(data.getIntExtra("status", 12501)), null);
        GoogleSignInAccount account = new GoogleSignInAccount(email, data.getStringExtra("givenName"), data.getStringExtra("familyName"));
        com.google.android.gms.auth.api.signin.a_2.signedIn = account;
        return new c_2(new Status(0), account);
    }
}
