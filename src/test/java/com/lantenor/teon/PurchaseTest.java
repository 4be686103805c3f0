/*
 * Exercises the billing calls the engine makes through jhelper: price lookup, launchPurchase, the
 * stored purchase record and completePurchase. beforeLaunch puts three products into c_2.products
 * before the activity starts. Before a call, each test sets c_2.nextPayment or c_2.owned to choose
 * whether a flow is paid or a purchase is already owned. A started purchase answers only after
 * idle(). The engine callback line carries the two longs passed in, the product id, the purchase
 * JSON and a response code.
 */
package com.lantenor.teon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;
import com.dortara.java.GoogleBillingManager;
import com.dortara.jni.jhelper;

import org.json.JSONException;
import org.junit.Test;

import j2.c_2;
import j2.i_2;

// Play purchases as the engine asks for them through jhelper
public class PurchaseTest extends EngineTest {
    /**
     * There are two in-app products and one subscription, and their ids are embedded in the JSON
     * below so that each parsed Purchase names the matching product.
     */
    static final String SMALL = "com.lantenor.teon.gems_small", LARGE = "com.lantenor.teon.gems_large", PASS = "com.lantenor.teon.monthly_pass";
    /**
     * Each JSON has its own purchase token, and only PASS_JSON sets autoRenewing.
     */
    static final String SMALL_JSON = "{\"productId\":\"" + SMALL + "\",\"purchaseToken\":\"tok1\"}",
            LARGE_JSON = "{\"productId\":\"" + LARGE + "\",\"purchaseToken\":\"tok3\"}",
            PASS_JSON = "{\"productId\":\"" + PASS + "\",\"purchaseToken\":\"tok2\",\"autoRenewing\":true}";

    @Override
    protected void beforeLaunch() {
        // The second argument is the product type that launchPurchase is checked against; an
        // unknown type such as "gems" is refused.
        c_2.products.add(new i_2(SMALL, "inapp", "$0.99"));
        c_2.products.add(new i_2(LARGE, "inapp", "$4.99"));
        c_2.products.add(new i_2(PASS, "subs", "$9.99"));
    }

    static Purchase purchase(String json) throws JSONException {
        // Builds a Purchase from the JSON with a fixed signature, and that JSON is what the engine
        // callback echoes back.
        return new Purchase(json, "sig");
    }

    // The game starts again with this purchase owned when billing connects
    void relaunchOwning(Purchase owned) {
        // With the singleton cleared, the next launch builds a fresh billing manager, which
        // connects again and finds the owned purchase; idle() lets that finish before the caller
        // asserts.
        GoogleBillingManager.instance = null;
        c_2.owned.add(owned);
        launch(null);
        idle();
    }

    @Test
    public void queriedProductsHaveLocalPrices() {
        assertEquals("$0.99", jhelper.getProductLocalPrice(SMALL));
        // A product missing from the seeded list gives an empty string, not null.
        assertEquals("", jhelper.getProductLocalPrice("com.lantenor.teon.unknown"));
    }

    @Test
    public void nothingIsBoughtOrCompletedBeforeBillingIsReady() {
        // When billing is unavailable, launchPurchase fails at once and still answers the engine
        // with null product and data and code 2, without any idle().
        c_2.available = false;
        GoogleBillingManager.instance = null;
        launch(null);
        assertFalse(jhelper.launchPurchase(SMALL, "inapp", 5L, 6L));
        assertEngine("launchPurchaseCallback 5 6 null null 2 ");
        assertFalse(jhelper.completePurchase(SMALL));
    }

    @Test
    public void wrongTypeOrUnknownProductIsRefused() {
        // Both an unknown type and an unknown id fail before any flow starts, and unlike the
        // not-ready case, no callback reaches the engine even after idle().
        assertFalse(jhelper.launchPurchase(SMALL, "gems", 5L, 6L));
        assertFalse(jhelper.launchPurchase("com.lantenor.teon.unknown", "inapp", 5L, 6L));
        idle();
        assertFalse(logs("teon").toString().contains("launchPurchaseCallback"));
    }

    @Test
    public void paidPurchaseIsStoredReportedAndConsumed() throws JSONException {
        // Setting nextPayment makes the flow pay with this purchase; without it, as in
        // unpaidFlowReportsTheResponseCode, the engine gets code 1.
        c_2.nextPayment = purchase(SMALL_JSON);
        assertTrue(jhelper.launchPurchase(SMALL, "inapp", 5L, 6L));
        idle();
        assertEngine("launchPurchaseCallback 5 6 " + SMALL + " " + SMALL_JSON + " 0 null");
        assertTrue(jhelper.isStoredPurchaseData(SMALL));
        // A freshly stored purchase starts with a retry count of 3.
        assertEquals(3, jhelper.getStoredPurchaseRetryCount());
        // The second long passed to launchPurchase, 6, is reported as the price: 6.00 USD to crash
        // logging and 6.0 to ads.
        assertLogged("FirebaseCrashlytics", "log IAP type:inAppPurchases price:6.00 currency:USD itemType:inapp itemId:" + SMALL);
        assertLogged("Ads", "purchase " + SMALL + " 6.0");
        // Completing a product with no stored record fails; completing SMALL removes its record
        // and leaves c_2.owned empty.
        assertFalse(jhelper.completePurchase(LARGE));
        assertTrue(jhelper.completePurchase(SMALL));
        assertFalse(jhelper.isStoredPurchaseData(SMALL));
        assertTrue(c_2.owned.isEmpty());
    }

    @Test
    public void unpaidFlowReportsTheResponseCode() {
        assertTrue(jhelper.launchPurchase(SMALL, "inapp", 5L, 6L));
        idle();
        assertEngine("launchPurchaseCallback 5 6 null null 1 ");
        assertFalse(jhelper.isStoredPurchaseData(SMALL));
    }

    @Test
    public void ownedPurchaseIsStoredReportedAgainAndClearedWhenNotOwned() throws JSONException {
        // SMALL is owned when billing connects, so it is stored without any purchase flow.
        relaunchOwning(purchase(SMALL_JSON));
        assertTrue(jhelper.isStoredPurchaseData(SMALL));
        c_2.nextPayment = purchase(LARGE_JSON);
        // Although LARGE is being bought, the callback reports the already owned SMALL, and owned
        // still holds a single entry.
        assertTrue(jhelper.launchPurchase(LARGE, "inapp", 7L, 8L));
        idle();
        assertEngine("launchPurchaseCallback 7 8 " + SMALL + " " + SMALL_JSON + " 0 null");
        assertEquals(1, c_2.owned.size());
        // With owned emptied, completePurchase(SMALL) still succeeds and drops the stored record.
        c_2.owned.clear();
        assertTrue(jhelper.completePurchase(SMALL));
        assertFalse(jhelper.isStoredPurchaseData(SMALL));
    }

    @Test
    public void ownedSubscriptionIsKnownAndAnswersAlreadyOwned() throws JSONException {
        relaunchOwning(purchase(PASS_JSON));
        String[] info = new String[2];
        // The subscription's token and JSON fill the two slots in that order, and the subscription
        // is not kept as a stored purchase.
        assertTrue(jhelper.getSubscriptionInfo(info));
        assertArrayEquals(new String[]{"tok2", PASS_JSON}, info);
        assertFalse(jhelper.isStoredPurchaseData(PASS));
        // Buying a subscription that is already owned answers code 0 with the owned purchase
        // instead of failing.
        assertTrue(jhelper.launchPurchase(PASS, "subs", 5L, 6L));
        idle();
        assertEngine("launchPurchaseCallback 5 6 " + PASS + " " + PASS_JSON + " 0 null");
    }

    @Test
    public void paidSubscriptionIsClearedAtOnce() throws JSONException {
        // No subscription is known before one is owned or bought.
        assertFalse(jhelper.getSubscriptionInfo(new String[2]));
        c_2.nextPayment = purchase(PASS_JSON);
        assertTrue(jhelper.launchPurchase(PASS, "subs", 5L, 6L));
        idle();
        assertEngine("launchPurchaseCallback 5 6 " + PASS + " " + PASS_JSON + " 0 null");
        // After completion the subscription stays in owned (size 1), unlike the in-app product in
        // paidPurchaseIsStoredReportedAndConsumed.
        assertTrue(jhelper.completePurchase(PASS));
        assertFalse(jhelper.isStoredPurchaseData(PASS));
        assertEquals(1, c_2.owned.size());
    }
}
