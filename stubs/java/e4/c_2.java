// Stand-in for Google sign-in's result (not served as a jar; named as the game's code calls it):
// b() success, a() the account.
package e4;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public class c_2 {
    private final Status status;
    private final GoogleSignInAccount account;

    public c_2(Status status, GoogleSignInAccount account) {
        this.status = status;
        this.account = account;
    }

    public boolean b() {
        return status.Q() == 0;
    }

    public Status getStatus() {
        return status;
    }

    public GoogleSignInAccount a() {
        return account;
    }
}
