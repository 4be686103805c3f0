// Stand-in for OneSignal's OSMutableNotification (not served as a jar here): a notification that
// the extension may change before it is shown.
package com.onesignal;

import org.json.JSONObject;

public class OSMutableNotification extends OSNotification {
    public OSMutableNotification(JSONObject additionalData) {
        super(additionalData);
    }
}
