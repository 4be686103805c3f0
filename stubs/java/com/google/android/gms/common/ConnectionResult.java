// Stand-in for Play services' ConnectionResult (not served as a jar here): the status code of
// available Play services.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
