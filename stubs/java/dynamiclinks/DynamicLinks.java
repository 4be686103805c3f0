// Stand-in for Firebase Dynamic Links (not served as a jar): the link is the launch intent's data.
package dynamiclinks;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class DynamicLinks {
    private static DynamicLinks instance;

    public static DynamicLinks getInstance() {
        if (instance == null)
            instance = new DynamicLinks();
        return instance;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        if (intent == null || intent.getData() == null)
            return new Task<PendingDynamicLinkData>(null, null);
        return new Task<>(new PendingDynamicLinkData(intent.getData()), null);
    }
}
