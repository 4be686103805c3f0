// Stand-in for Play Billing's Purchase (not served as a jar; named as the game's code calls it),
// read from the purchase's JSON: a() the JSON, b() the product ids, c() the token, d() the
// signature, e() auto-renewing (a subscription).
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Purchase {
    private final String json;
    private final String signature;
    private final JSONObject parsed;

    public Purchase(String json, String signature) throws JSONException {
        this.json = json;
        this.signature = signature;
        this.parsed = new JSONObject(json);
    }

    public String a() {
        return json;
    }

    public ArrayList<String> b() {
        ArrayList<String> ids = new ArrayList<>();
        JSONArray array = parsed.optJSONArray("productIds");
        if (array != null) {
            for (int i = 0; i < array.length(); i++)
                ids.add(array.optString(i));
        } else if (parsed.has("productId")) {
            ids.add(parsed.optString("productId"));
        }
        return ids;
    }

    public String c() {
        return parsed.optString("purchaseToken", parsed.optString("token"));
    }

    public String d() {
        return signature;
    }

    public boolean e() {
        return parsed.optBoolean("autoRenewing");
    }
}
