// Stand-in for Play Billing's ConsumeResponseListener (not served as a jar; named as the game's
// code calls it).
package j2;

import com.android.billingclient.api.a_2;

public interface h_2 {
    void b(a_2 result, String purchaseToken);
}
