// Stand-in for WeChat Pay (not had here): no payment is made; the request is logged under the tag
// WeChat.
package services;

import android.util.Log;

public class WechatPayManager {
    public void pay(String request) {
        Log.i("WeChat", "pay " + request + ": no payment");
    }
}
