// Stand-in for OneSignal's mutable notification (not served as a jar; named as the game's code
// calls it).
package com.onesignal;

import org.json.JSONObject;

public class s1_2 extends t1_2 {
    public s1_2(JSONObject data) {
        super(data);
    }
}
