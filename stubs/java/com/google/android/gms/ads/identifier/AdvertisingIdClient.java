// Stand-in for Play services' advertising id (not served as a jar): this device's id is made once,
// at random, and kept for the process.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
    private static String deviceId;

    public static Info getAdvertisingIdInfo(Context context) {
        if (deviceId == null)
            deviceId = UUID.randomUUID().toString();
        return new Info(deviceId);
    }

    public static class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
