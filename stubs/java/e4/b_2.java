// Stand-in for Google sign-in's client (not served as a jar; named as the game's code calls it):
// w() the silent sign-in, t() the sign-in screen's intent, v() the sign-out.
package e4;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.a_2;

import com.google.android.gms.tasks.Task;

public class b_2 {
    public static final int SIGN_IN_REQUIRED = 4;
    private final Context context;
    private final GoogleSignInOptions options;

    public b_2(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Task<GoogleSignInAccount> w() {
        GoogleSignInAccount account = a_2.b(context);
        if (account != null)
            return new Task<>(account, null);
        return new Task<>(null, new i4.a_2(SIGN_IN_REQUIRED));
    }

    public Intent t() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putExtra("email", options.email);
    }

    public Task<Void> v() {
        a_2.signedIn = null;
        Log.i("GoogleSignIn", "signOut");
        return new Task<>(null, null);
    }
}
