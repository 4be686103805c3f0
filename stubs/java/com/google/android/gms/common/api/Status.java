// Stand-in for Play services' status (not served as a jar): Q() is the status code.
package com.google.android.gms.common.api;

public class Status {
    private final int code;

    public Status(int code) {
        this.code = code;
    }

    public int Q() {
        return code;
    }
}
