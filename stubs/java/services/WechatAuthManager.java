// Stand-in for WeChat sign-in (not had here): a request waits for an answer, which only a test's
// own call to answer() gives; requests are logged under the tag WeChat.
package services;

import android.util.Log;

public class WechatAuthManager {
    public interface Listener {
        void onAuthResult(int errCode, String code);
    }

    private static WechatAuthManager instance;
    private Listener listener;

    public static WechatAuthManager getInstance() {
        if (instance == null)
            instance = new WechatAuthManager();
        return instance;
    }

    public boolean sendAuth(Listener listener) {
        this.listener = listener;
        Log.i("WeChat", "auth request");
        return true;
    }

    public boolean sendQrCodeAuth(Listener listener) {
        this.listener = listener;
        Log.i("WeChat", "qr code auth request");
        return true;
    }

    public void answer(int errCode, String code) {
        Listener waiting = listener;
        listener = null;
        if (waiting != null)
            waiting.onAuthResult(errCode, code);
    }
}
