// Stand-in for the chat service (not had here): calls are logged under the tag Chat.
package services;

import android.app.Activity;
import android.util.Log;

public class ChatManager {
    private static ChatManager instance;

    public static ChatManager getInstance() {
        if (instance == null)
            instance = new ChatManager();
        return instance;
    }

    public void init(Activity activity) {
        Log.i("Chat", "init");
    }

    public void sendEvent(int code) {
        Log.i("Chat", "event " + code);
    }
}
