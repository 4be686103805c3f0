/*
 * Wraps one billing client for the app. init builds it, and a setup result of 0 marks it ready,
 * reads owned subscriptions and in-app purchases, and loads product details into
 * productDetailsMap. startPurchase checks its inputs and replays a stored unconsumed purchase if
 * there is one. Otherwise it records pendingId and pendingSeq and launches the flow on the main
 * thread; a(...) later passes purchases to handlePurchase or reports the failure through the
 * native launchPurchaseCallback. The in-app purchase is persisted in SharedPreferences under the
 * payment keys until its token is cleared, while the last subscription seen lives in the subs
 * fields.
 */
package com.dortara.java;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lantenor.teon.TeonActivity;

import services.AdFacade;

import j2.c_2;
import j2.e_2;
import j2.f_2;
import j2.g_2;
import j2.h_2;
import j2.i_2;
import j2.j_2;
import j2.k_2;
import j2.l_2;
import j2.m_2;
import j2.n_2;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GoogleBillingManager
    implements l_2, h_2
{

    /**
     * Starts unready with no client. A 0 in pendingId and pendingSeq means no purchase is waiting
     * for a callback, which is what a(...) and handlePurchase test.
     */
    public GoogleBillingManager()
    {
        context = null;
        billingClient = null;
        logTag = "teon-billing";
        subsToken = null;
        subsProductId = null;
        subsJsonData = null;
        billingReady = false;
        pendingId = 0L;
        pendingSeq = 0L;
        productDetailsMap = new HashMap<String, i_2>();
    }

    /**
     * Lazily creates the shared instance on first call, with no synchronization; init and
     * consumePurchase hand this same instance to the billing client.
     */
    public static GoogleBillingManager getInstance()
    {
        if(instance == null)
            instance = new GoogleBillingManager();
        return instance;
    }

    // Product id arrays for in-app items and subscriptions
    public final void queryAllProducts()
    {
        // Reads context, so init must have run first; init calls this only after a setup result of
        // 0.
        queryProductDetails(context.getResources().getStringArray(0x7f030000), "inapp");
        queryProductDetails(context.getResources().getStringArray(0x7f030001), "subs");
    }

    /**
     * Builds one query entry per id, all with the same type, and sends them in one request; a null
     * array or null type makes the call do nothing.
     */
    public final void queryProductDetails(String productIds[], String productType)
    {
        if(productIds != null && productType != null) {
            List<m_2.b_2> products = new ArrayList<m_2.b_2>();
            int count = productIds.length;
            for(int index = 0; index < count; index++) {
                String productId = productIds[index];
                m_2.b_2 product = m_2.b_2.a().b(productId).c(productType).a();
                products.add(product);
            }

            m_2 params = m_2.a().b(products).a();
            // Results are stored in productDetailsMap keyed by details.b(), where startPurchase
            // and getFormattedPrice look them up by product id. A later result for the same key
            // replaces the earlier one, and a non-zero result code leaves the map untouched.
            billingClient.d(params, new j_2() {

                public void a(com.android.billingclient.api.a_2 result, List<i_2> detailsList)
                {
                    if(result.b() != 0)
                        return;
                    for(i_2 details : detailsList)
                        productDetailsMap.put(details.b(), details);
                }

            });
        }
    }

    /**
     * Sends two independent queries, subscriptions then in-app. Their callbacks write different
     * state (the subs fields versus the preferences), so the order in which they return does not
     * matter.
     */
    public void queryPurchases()
    {
        n_2 subsParams = n_2.a().b("subs").a();
        billingClient.e(subsParams, new k_2() {

            public void a(com.android.billingclient.api.a_2 result, List<Purchase> purchases)
            {
                if(result.b() != 0)
                    return;
                Purchase purchase;
                // The update clause runs after each body, so subsJsonData always matches the
                // purchase just read. With several subscriptions the three fields end up holding
                // the last one, and an empty list leaves them unchanged.
                for(Iterator<Purchase> iterator = purchases.iterator(); iterator.hasNext(); subsJsonData = purchase.a()) {
                    purchase = iterator.next();
                    subsToken = purchase.c();
                    subsProductId = (String)purchase.b().get(0);
                }

            }

        });
        n_2 inappParams = n_2.a().b("inapp").a();
        billingClient.e(inappParams, new k_2() {

            public void a(com.android.billingclient.api.a_2 result, List<Purchase> purchases)
            {
                if(result.b() != 0)
                    return;
                // Each owned in-app purchase goes through cachePurchase, which keeps the first
                // product id stored. A later purchase of a different product is skipped, while the
                // same product overwrites it.
                for(Iterator<Purchase> iterator = purchases.iterator(); iterator.hasNext(); cachePurchase(iterator.next()));
            }

        });
    }

    /**
     * Removes all five payment keys only when the given token equals the stored one, so a stale or
     * null token cannot erase a newer stored purchase; on mismatch it only logs both tokens.
     */
    public final void clearPurchaseCache(String purchaseToken)
    {
        SharedPreferences sharedpreferences = getPrefs();
        String storedToken = sharedpreferences.getString("paymentToken", "");
        if(purchaseToken != null && storedToken.equals(purchaseToken))
        {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.remove("paymentProductId");
            editor.remove("paymentSignature");
            editor.remove("paymentJsonData");
            editor.remove("paymentToken");
            editor.remove("paymentRetryCount");
            editor.apply();
        } else
        {
            Log.e(logTag, (new StringBuilder()).append("<billing> remove purchase data fail: ").append(purchaseToken).append(" backup:").append(storedToken).toString());
        }
    }

    // Reports a stored, not yet consumed purchase instead of starting a new one
    public final boolean retryCachedPurchase(long id, long seq)
    {
        SharedPreferences sharedpreferences = getPrefs();
        String productId = sharedpreferences.getString("paymentProductId", "");
        // An empty stored product id means nothing is cached. Otherwise the stored JSON is
        // reported with code 0 under the caller's id and seq, whatever product the caller asked
        // for.
        if(productId.length() <= 0)
        {
            return false;
        } else
        {
            String jsonData = sharedpreferences.getString("paymentJsonData", "");
            launchPurchaseCallback(id, seq, productId, jsonData, 0, null);
            return true;
        }
    }

    public final void logPurchaseAnalytics(Purchase purchase)
    {
        if(purchase == null)
            return;
        boolean subscription = purchase.e();
        TeonActivity teonactivity = (TeonActivity)context;
        BigDecimal price;
        String message;
        String purchaseType;
        String itemId;
        String itemType;
        // Fixed reporting prices: 10 USD for subscriptions, 6 USD for in-app items
        if(subscription)
            price = BigDecimal.valueOf(10D);
        else
            price = BigDecimal.valueOf(6D);
        if(subscription)
            purchaseType = "subscription";
        else
            purchaseType = "inAppPurchases";
        // Only the first product id of the purchase is reported.
        itemId = (String)purchase.b().get(0);
        if(subscription)
            itemType = "subs";
        else
            itemType = "inapp";
        // For a subscription in an English locale this gives: IAP type:subscription price:10.00
        // currency:USD itemType:subs itemId: followed by its first product id.
        message = String.format("IAP type:%s price:%.2f currency:%s itemType:%s itemId:%s", new Object[] {
            purchaseType, Float.valueOf(price.floatValue()), "USD", itemType, itemId
        });
        FirebaseCrashlytics.getInstance().log(message);
        AdFacade.trackPurchase(itemId, price);
    }

    /**
     * Stores the context and builds billingClient around the static instance rather than this, so
     * it is meant to be called on the object from getInstance. Every method that reads context or
     * billingClient depends on this having run.
     */
    public void init(Context appContext)
    {
        context = appContext;
        billingClient = c_2.c(appContext).c(instance).b().a();
        billingClient.f(new e_2() {

            public void a(com.android.billingclient.api.a_2 result)
            {
                int responseCode = result.b();
                // Only code 0 enables purchases. Any other setup code leaves billingReady false,
                // so startPurchase reports code 2 and consumePurchase returns false.
                if(responseCode == 0)
                {
                    billingReady = true;
                    queryPurchases();
                    queryAllProducts();
                } else
                {
                    Log.i(logTag, (new StringBuilder()).append("<billing> billing client setup fail: ").append(String.valueOf(responseCode)).toString());
                }
            }

            public void b()
            {
            }

        });
    }

    public final void cachePurchase(Purchase purchase)
    {
        if(purchase == null)
            return;
        SharedPreferences sharedpreferences = getPrefs();
        String storedProductId = sharedpreferences.getString("paymentProductId", "");
        String productId = (String)purchase.b().get(0);
        // Stores at most one purchase: if a different product id is already saved, the new one is
        // dropped, while the same id overwrites it and resets the retry count to 3.
        if(storedProductId.length() > 0 && !storedProductId.equals(productId))
            return;
        String signature = purchase.d();
        String jsonData = purchase.a();
        String token = purchase.c();
        android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("paymentProductId", productId);
        editor.putString("paymentSignature", signature);
        editor.putString("paymentJsonData", jsonData);
        editor.putString("paymentToken", token);
        editor.putInt("paymentRetryCount", 3);
        editor.apply();
        Log.i(logTag, (new StringBuilder()).append("<billing> stored cache success: ").append(productId).toString());
    }

    /**
     * Code 0 with a list passes each purchase to handlePurchase; a failure is reported only while
     * a request is pending. handlePurchase runs before the reset below, so it still sees the
     * pending pair.
     */
    public void a(com.android.billingclient.api.a_2 result, List<Purchase> purchases)
    {
        int responseCode = result.b();
        if(responseCode == 0 && purchases != null)
        {
            for(Purchase purchase : purchases)
                handlePurchase(purchase);
        } else
        if(0L != pendingId && 0L != pendingSeq)
        {
            // Code 7: the item is already owned, report the known subscription
            if(responseCode == 7)
                launchPurchaseCallback(pendingId, pendingSeq, subsProductId, subsJsonData, 0, null);
            else
                launchPurchaseCallback(pendingId, pendingSeq, null, null, responseCode, "");
        }
        // The reset runs after every branch, so a later update with no request pending sends no
        // callback.
        pendingId = 0L;
        pendingSeq = 0L;
    }

    public void b(com.android.billingclient.api.a_2 result, String purchaseToken)
    {
        int responseCode = result.b();
        // Codes 0 and 8 both count as done and clear the cached purchase whose token matches. Any
        // other code keeps the cache, so consumePurchase can find the purchase again.
        if(responseCode == 0 || responseCode == 8)
            clearPurchaseCache(purchaseToken);
        else
            Log.e(logTag, (new StringBuilder()).append("<billing> consume fail: ").append(String.valueOf(responseCode)).toString());
    }

    /**
     * Needs a ready client and a cached purchase for this product id. A subscription is only
     * dropped from the cache. An in-app purchase is sent to billingClient.a with instance and
     * stays cached here. True means the step was started, not that it succeeded.
     */
    public boolean consumePurchase(String productId)
    {
        if(!billingReady)
            return false;
        Purchase purchase = getCachedPurchase(productId);
        if(purchase == null)
            return false;
        boolean subscription = purchase.e();
        if(subscription)
        {
            clearPurchaseCache(purchase.c());
        } else
        {
            g_2 consumeParams = g_2.b().b(purchase.c()).a();
            billingClient.a(consumeParams, instance);
        }
        return true;
    }

    /**
     * Runs in native code. id and seq echo the caller's request. Success passes code 0 with a null
     * message, and failures pass an empty message.
     */
    public native void launchPurchaseCallback(long id, long seq, String productId, String jsonData, int responseCode, String message);

    /**
     * Returns an empty string until product details for that id have been loaded.
     */
    public String getFormattedPrice(String productId)
    {
        i_2 details = productDetailsMap.get(productId);
        if(details == null)
            return "";
        else
            return details.a().a();
    }

    /**
     * All payment keys live in this one preferences file, opened with mode 0.
     */
    public final SharedPreferences getPrefs()
    {
        return context.getSharedPreferences("com.lantenor.teon.sharePreferences", 0);
    }

    /**
     * Rebuilds a Purchase from the stored JSON and signature only when the stored product id
     * equals the requested one. An exception from the constructor, such as on unparsable JSON,
     * gives null.
     */
    public final Purchase getCachedPurchase(String productId)
    {
        if(productId == null)
            return null;
        SharedPreferences sharedpreferences = getPrefs();
        if(!sharedpreferences.getString("paymentProductId", "").equals(productId))
            return null;
        String signature = sharedpreferences.getString("paymentSignature", "");
        String jsonData = sharedpreferences.getString("paymentJsonData", "");
        Purchase purchase;
        try
        {
            purchase = new Purchase(jsonData, signature);
            Log.i(logTag, (new StringBuilder()).append("<billing> get cache success: ").append(productId).toString());
        }
        catch(Exception exception)
        {
            purchase = null;
            Log.i(logTag, "<billing> get cache fail");
        }
        return purchase;
    }

    /**
     * Gives 0 when nothing has been stored; cachePurchase sets it to 3.
     */
    public int getCachedRetryCount()
    {
        return getPrefs().getInt("paymentRetryCount", 0);
    }

    /**
     * Puts the subscription token in slot 0 and its JSON in slot 1 of the caller's array. A null
     * array or one shorter than two is left alone, and the slots get null when no subscription has
     * been seen.
     */
    public void fillSubscriptionInfo(String info[])
    {
        if(info != null)
        {
            if(info.length < 2)
                return;
            info[0] = subsToken;
            info[1] = subsJsonData;
        }
    }

    /**
     * Subscriptions refresh the subs fields even when no request is pending. Caching, analytics
     * and the success callback happen only while one is pending, in that order, so the purchase is
     * stored before native code hears of it.
     */
    public final void handlePurchase(Purchase purchase)
    {
        if(purchase == null)
            return;
        if(purchase.e())
        {
            subsToken = purchase.c();
            subsProductId = (String)purchase.b().get(0);
            subsJsonData = purchase.a();
        }
        if(0L != pendingId && 0L != pendingSeq)
        {
            cachePurchase(purchase);
            logPurchaseAnalytics(purchase);
            launchPurchaseCallback(pendingId, pendingSeq, (String)purchase.b().get(0), purchase.a(), 0, null);
        }
    }

    /**
     * Gives false for a null or empty id, so the empty default of the stored value can never
     * match.
     */
    public boolean isCachedProduct(String productId)
    {
        String storedProductId = getPrefs().getString("paymentProductId", "");
        return productId != null && productId.length() > 0 && storedProductId.equals(productId);
    }

    /**
     * Returns false with no callback for a null id or type, an unknown type, or missing details;
     * the not-ready case also reports code 2 through the callback. True means a cached purchase
     * was replayed or the flow was queued, and the outcome arrives later through
     * launchPurchaseCallback.
     */
    public boolean startPurchase(final String productId, final String type, long id, long seq)
    {
        if(!billingReady)
        {
            launchPurchaseCallback(id, seq, null, null, 2, "");
            return false;
        }
        if(productId == null || type == null)
        {
            Log.e(logTag, "<billing> productId or type is null");
            return false;
        }
        if(!type.equals("inapp") && !type.equals("subs"))
        {
            Log.e(logTag, (new StringBuilder()).append("<billing> error type: ").append(type).toString());
            return false;
        }
        // A stored unconsumed purchase blocks new ones: it is reported instead, and the request
        // never reaches the billing client.
        if(retryCachedPurchase(id, seq))
            return true;
        final i_2 details = productDetailsMap.get(productId);
        if(details == null)
        {
            Log.e(logTag, "<billing> detail object is null");
            return false;
        }
        f_2.b_2.a_2 productParams = f_2.b_2.a().c(details);
        // When details.d() is non-empty, the value from its first element is attached to the
        // product entry.
        if(details.d() != null && details.d().size() > 0)
            productParams.b(((i_2.d_2)details.d().get(0)).a());
        List<f_2.b_2> list = new ArrayList<f_2.b_2>();
        list.add(productParams.a());
        final f_2.a_2 params = f_2.a();
        params.c(list);
        String email = GooglePlayManager.getInstance().getEmail();
        if(email != null)
            try
            {
                // Account id is the MD5 of the e-mail, bytes appended as signed decimals
                MessageDigest messagedigest = MessageDigest.getInstance("MD5");
                messagedigest.update(email.getBytes());
                byte digest[] = messagedigest.digest();
                StringBuffer stringbuffer = new StringBuffer();
                int i = 0;
                while(i < digest.length) 
                {
                    // Each byte is appended as a signed decimal with no separator, so bytes 0x12
                    // and 0xF0 give 18-16; the length of the result varies with the digest.
                    stringbuffer.append(digest[i]);
                    i++;
                }
                params.b(stringbuffer.toString());
            }
            catch(NoSuchAlgorithmException nosuchalgorithmexception)
            {
                Log.e(logTag, (new StringBuilder()).append("<billing> set MD5 obfuscated accountId fail:").append(nosuchalgorithmexception.getLocalizedMessage()).toString());
            }
        // Set before posting so the runnable and any purchase update read this request's pair; a
        // second startPurchase before the first finishes overwrites it.
        pendingId = id;
        pendingSeq = seq;
        (new Handler(context.getMainLooper())).post(new Runnable() {

            public void run()
            {
                Activity activity = (Activity)context;
                // Runs on the main thread and casts context to Activity. A non-zero launch code is
                // reported at once, and the pending pair is cleared.
                int responseCode = billingClient.b(activity, params.a()).b();
                if(responseCode == 0)
                    return;
                launchPurchaseCallback(pendingId, pendingSeq, null, null, responseCode, "");
                pendingId = 0L;
                pendingSeq = 0L;
            }

        });
        return true;
    }

    /**
     * The last subscription seen, written by queryPurchases and handlePurchase and read by
     * fillSubscriptionInfo and the code 7 branch of a(...).
     */
    public String subsToken;
    public String subsProductId;
    public String subsJsonData;
    public Context context;
    public c_2 billingClient;
    public boolean billingReady;
    public final String logTag;
    public static GoogleBillingManager instance = null;
    /**
     * The caller's id and seq for the purchase in flight; both non-zero marks a pending request.
     */
    public long pendingId;
    public long pendingSeq;
    /**
     * A plain HashMap filled by queryProductDetails and read by startPurchase and
     * getFormattedPrice.
     */
    public Map<String, i_2> productDetailsMap;

}
