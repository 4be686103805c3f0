// Stand-in for Google sign-in's account (not served as a jar; named as the game's code calls it):
// Q() the e-mail, R() the given name, S() the family name.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;
    private final String givenName;
    private final String familyName;

    public GoogleSignInAccount(String email, String givenName, String familyName) {
        this.email = email;
        this.givenName = givenName;
        this.familyName = familyName;
    }

    public String Q() {
        return email;
    }

    public String R() {
        return givenName;
    }

    public String S() {
        return familyName;
    }
}
