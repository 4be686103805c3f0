// Stand-in for OneSignal's notification (not served as a jar; named as the game's code calls it):
// d() is its additional data, p() a mutable copy.
package com.onesignal;

import org.json.JSONObject;

public class t1_2 {
    private final JSONObject data;

    public t1_2(JSONObject data) {
        this.data = data;
    }

    public JSONObject d() {
        return data;
    }

    public s1_2 p() {
        return new s1_2(data);
    }
}
