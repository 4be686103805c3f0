// Stand-in for Play Billing's BillingResult (not served as a jar; named as the game's code calls
// it): b() is the response code.
package com.android.billingclient.api;

public class a_2 {
    private final int responseCode;

    public a_2(int responseCode) {
        this.responseCode = responseCode;
    }

    public int b() {
        return responseCode;
    }
}
