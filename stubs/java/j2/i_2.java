// Stand-in for Play Billing's ProductDetails (not served as a jar; named as the game's code calls
// it): b() the product id, a() the one-time offer (a subscription has none), d() the subscription
// offers.
package j2;

import java.util.ArrayList;
import java.util.List;

public class i_2 {
    private final String productId;
    final String type;
    private final String formattedPrice;

    public i_2(String productId, String type, String formattedPrice) {
        this.productId = productId;
        this.type = type;
        this.formattedPrice = formattedPrice;
    }

    public String b() {
        return productId;
    }

    public a_2 a() {
        return type.equals("inapp") ? new a_2(formattedPrice) : null;
    }

    public List<d_2> d() {
        if (!type.equals("subs"))
            return null;
        List<d_2> offers = new ArrayList<>();
        offers.add(new d_2(productId + ":offer"));
        return offers;
    }

    public static class a_2 {
        private final String formattedPrice;

        a_2(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String a() {
            return formattedPrice;
        }
    }

    public static class d_2 {
        private final String offerToken;

        d_2(String offerToken) {
            this.offerToken = offerToken;
        }

        public String a() {
            return offerToken;
        }
    }
}
