// Stand-in for Play Billing's BillingClient (not served as a jar; named as the game's code calls
// it). There is no Play store here: it knows only the products and the owned purchases that a
// test's own call puts in products and owned, and a purchase flow is paid only with the purchase
// that a test's own call puts in nextPayment; otherwise the flow ends unpaid (USER_CANCELED).
// f() connects (BILLING_UNAVAILABLE when available is false), d() queries products, e() owned
// purchases, b() launches a flow, a() consumes.
package j2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
    public static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
    public static boolean available = true;
    public static final List<i_2> products = new ArrayList<>();
    public static final List<Purchase> owned = new ArrayList<>();
    public static Purchase nextPayment;

    private final l_2 listener;

    c_2(l_2 listener) {
        this.listener = listener;
    }

    public static Builder c(Context context) {
        return new Builder();
    }

    public static class Builder {
        private l_2 listener;

        public Builder c(l_2 listener) {
            this.listener = listener;
            return this;
        }

        public Builder b() {
            return this;
        }

        public c_2 a() {
            return new c_2(listener);
        }
    }

    public void f(e_2 stateListener) {
        stateListener.a(new a_2(available ? OK : BILLING_UNAVAILABLE));
    }

    public void d(m_2 params, j_2 detailsListener) {
        List<i_2> found = new ArrayList<>();
        for (m_2.b_2 wanted : params.products)
            for (i_2 details : products)
                if (details.b().equals(wanted.productId) && details.type.equals(wanted.productType))
                    found.add(details);
        detailsListener.a(new a_2(OK), found);
    }

    public void e(n_2 params, k_2 purchasesListener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned)
            if (purchase.e() == params.productType.equals("subs"))
                found.add(purchase);
        purchasesListener.a(new a_2(OK), found);
    }

    public a_2 b(Activity activity, f_2 params) {
        final String productId = params.products.get(0).details.b();
        final boolean alreadyOwned = ownedPurchase(productId) != null;
        final Purchase payment = nextPayment != null && nextPayment.b().contains(productId) ? nextPayment : null;
        if (payment != null)
            nextPayment = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (alreadyOwned) {
                    listener.a(new a_2(ITEM_ALREADY_OWNED), null);
                } else if (payment != null) {
                    owned.add(payment);
                    List<Purchase> paid = new ArrayList<>();
                    paid.add(payment);
                    listener.a(new a_2(OK), paid);
                } else {
                    listener.a(new a_2(USER_CANCELED), null);
                }
            }
        });
        return new a_2(OK);
    }

    public void a(g_2 params, h_2 consumeListener) {
        for (Purchase purchase : owned) {
            if (purchase.c().equals(params.purchaseToken)) {
                owned.remove(purchase);
                consumeListener.b(new a_2(OK), params.purchaseToken);
                return;
            }
        }
        consumeListener.b(new a_2(ITEM_NOT_OWNED), params.purchaseToken);
    }

    private static Purchase ownedPurchase(String productId) {
        for (Purchase purchase : owned)
            if (purchase.b().contains(productId))
                return purchase;
        return null;
    }
}
