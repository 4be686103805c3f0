// Stand-in for Play Billing's QueryPurchasesParams (not served as a jar; named as the game's code
// calls it).
package j2;

public class n_2 {
    final String productType;

    n_2(String productType) {
        this.productType = productType;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private String productType;

        public Builder b(String productType) {
            this.productType = productType;
            return this;
        }

        public n_2 a() {
            return new n_2(productType);
        }
    }
}
