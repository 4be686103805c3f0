// Stand-in for Google sign-in's GoogleSignIn (not served as a jar here): getClient makes the
// client; getLastSignedInAccount gives the account signed in on this device, which is nobody until
// a sign-in result (a test's own) is read through Auth.GoogleSignInApi.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public class GoogleSignIn {
    public static GoogleSignInAccount signedIn;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }
}
