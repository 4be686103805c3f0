// Stand-in for OneSignal's subscription state (not served as a jar).
package com.onesignal;

public class OSSubscriptionState {
    private final String userId;

    public OSSubscriptionState(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
