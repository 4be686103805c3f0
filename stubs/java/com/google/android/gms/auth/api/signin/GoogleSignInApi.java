// Stand-in for Google sign-in's GoogleSignInApi (not served as a jar here): getSignInResultFromIntent
// reads the sign-in screen's answer. A successful answer carries the account in the extras email,
// givenName and familyName and becomes the device's signed-in account; a failed one carries its
// status code in the extra status (12501, cancelled, when absent); no data, no result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null)
            return null;
        String email = data.getStringExtra("email");
        if (email == null)
            return new GoogleSignInResult(new Status(data.getIntExtra("status", 12501)), null);
        GoogleSignInAccount account = new GoogleSignInAccount(email, data.getStringExtra("givenName"), data.getStringExtra("familyName"));
        GoogleSignIn.signedIn = account;
        return new GoogleSignInResult(new Status(0), account);
    }
}
