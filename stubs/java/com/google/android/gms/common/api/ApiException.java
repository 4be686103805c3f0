// Stand-in for Play services' ApiException (not served as a jar here): a failure with its status
// code.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int code;

    public ApiException(int code) {
        super("status " + code);
        this.code = code;
    }

    public int getStatusCode() {
        return code;
    }
}
