// Stand-in for Play Billing's ConsumeParams (not served as a jar; named as the game's code calls
// it).
package j2;

public class g_2 {
    final String purchaseToken;

    g_2(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder b() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        public Builder b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public g_2 a() {
            return new g_2(purchaseToken);
        }
    }
}
