// Stand-in for Play Billing's PurchasesUpdatedListener (not served as a jar; named as the game's
// code calls it).
package j2;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;

import java.util.List;

public interface l_2 {
    void a(a_2 result, List<Purchase> purchases);
}
