// Stand-in for the game's ad and attribution service (not had here): no ad ever shows; each call is
// logged under the tag Ads, and the keys, params and server are kept for getInfo.
package services;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

public class AdFacade {
    private static final Map<String, String> values = new TreeMap<>();

    public static void init(Activity activity, Context appContext) {
        Log.i("Ads", "init " + appContext.getPackageName());
    }

    public static void close() {
        Log.i("Ads", "close");
    }

    public static void setParam(String route, String param) {
        values.put("param." + route, param);
        Log.i("Ads", "param " + route + "=" + param);
    }

    public static void logEvent(String stage, long duration, String result, long index) {
        Log.i("Ads", "event " + stage + " " + duration + " " + result + " " + index);
    }

    public static void setKey(String key, String value) {
        values.put("key." + key, value);
        Log.i("Ads", "key " + key + "=" + value);
    }

    public static void onCallback(int id) {
        Log.i("Ads", "callback " + id);
    }

    public static boolean isReady(long callbackHandle, long shiftValue) {
        return false;
    }

    public static boolean isActive() {
        return false;
    }

    public static void reset() {
        values.clear();
        Log.i("Ads", "reset");
    }

    public static void selectServer(String label) {
        values.put("server", label);
        Log.i("Ads", "server " + label);
    }

    public static String getInfo() {
        return values.toString();
    }

    public static void trackPurchase(String itemId, BigDecimal price) {
        Log.i("Ads", "purchase " + itemId + " " + price);
    }
}
