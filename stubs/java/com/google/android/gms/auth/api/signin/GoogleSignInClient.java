// Stand-in for Google sign-in's GoogleSignInClient (not served as a jar here): the silent sign-in
// finds the account signed in on this device or fails with SIGN_IN_REQUIRED; the sign-out forgets it.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private static final int SIGN_IN_REQUIRED = 4;
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account != null)
            return new Task<>(account, null);
        return new Task<>(null, new ApiException(SIGN_IN_REQUIRED));
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putExtra("email", options.email);
    }

    public Task<Void> signOut() {
        GoogleSignIn.signedIn = null;
        Log.i("GoogleSignIn", "signOut");
        return new Task<>(null, null);
    }
}
