// Stand-in for Play Billing's BillingClientStateListener (not served as a jar; named as the game's
// code calls it): a() setup finished, b() disconnected.
package j2;

import com.android.billingclient.api.a_2;

public interface e_2 {
    void a(a_2 result);

    void b();
}
