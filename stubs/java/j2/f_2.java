// Stand-in for Play Billing's BillingFlowParams (not served as a jar; named as the game's code
// calls it): a_2 its builder (c() products, b() the obfuscated account id), b_2 a product in the
// flow (c() its details, b() the offer token).
package j2;

import java.util.List;

public class f_2 {
    final List<b_2> products;
    final String accountId;

    f_2(List<b_2> products, String accountId) {
        this.products = products;
        this.accountId = accountId;
    }

    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        private List<b_2> products;
        private String accountId;

        public a_2 c(List<b_2> products) {
            this.products = products;
            return this;
        }

        public a_2 b(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public f_2 a() {
            return new f_2(products, accountId);
        }
    }

    public static class b_2 {
        final i_2 details;
        final String offerToken;

        b_2(i_2 details, String offerToken) {
            this.details = details;
            this.offerToken = offerToken;
        }

        public static a_2 a() {
            return new a_2();
        }

        public static class a_2 {
            private i_2 details;
            private String offerToken;

            public a_2 c(i_2 details) {
                this.details = details;
                return this;
            }

            public a_2 b(String offerToken) {
                this.offerToken = offerToken;
                return this;
            }

            public b_2 a() {
                return new b_2(details, offerToken);
            }
        }
    }
}
