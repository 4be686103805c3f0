// Stand-in for Google sign-in's entry class (not served as a jar; named as the game's code calls
// it): a() makes the client, b() gives the account signed in on this device, which is nobody until
// a sign-in result (a test's own) is read through b4.a_2.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import e4.b_2;

public class a_2 {
    public static GoogleSignInAccount signedIn;

    public static b_2 a(Context context, GoogleSignInOptions options) {
        return new b_2(context, options);
    }

    public static GoogleSignInAccount b(Context context) {
        return signedIn;
    }
}
