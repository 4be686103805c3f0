// Stand-in for Firebase Dynamic Links' FirebaseDynamicLinks (not served as a jar here): the link is
// the launch intent's data.
package com.google.firebase.dynamiclinks;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class FirebaseDynamicLinks {
    private static FirebaseDynamicLinks instance;

    public static FirebaseDynamicLinks getInstance() {
        if (instance == null)
            instance = new FirebaseDynamicLinks();
        return instance;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        if (intent == null || intent.getData() == null)
            return new Task<PendingDynamicLinkData>(null, null);
        return new Task<>(new PendingDynamicLinkData(intent.getData()), null);
    }
}
