// Stand-in for Google sign-in's GoogleSignInOptions (not served as a jar here): DEFAULT_SIGN_IN and
// its Builder, which asks for the e-mail and the profile.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, false);
    final boolean email;
    final boolean profile;

    GoogleSignInOptions(boolean email, boolean profile) {
        this.email = email;
        this.profile = profile;
    }

    public static class Builder {
        private boolean email;
        private boolean profile;

        public Builder(GoogleSignInOptions options) {
            email = options.email;
            profile = options.profile;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email, profile);
        }
    }
}
