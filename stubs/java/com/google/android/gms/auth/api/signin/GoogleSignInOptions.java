// Stand-in for Google sign-in's options (not served as a jar; named as the game's code calls it):
// y is the default sign-in, a_2 its builder (b() e-mail, d() profile).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions y = new GoogleSignInOptions(false, false);
    public final boolean email;
    public final boolean profile;

    GoogleSignInOptions(boolean email, boolean profile) {
        this.email = email;
        this.profile = profile;
    }

    public static class a_2 {
        private boolean email;
        private boolean profile;

        public a_2(GoogleSignInOptions options) {
            email = options.email;
            profile = options.profile;
        }

        public a_2 b() {
            email = true;
            return this;
        }

        public a_2 d() {
            profile = true;
            return this;
        }

        public GoogleSignInOptions a() {
            return new GoogleSignInOptions(email, profile);
        }
    }
}
