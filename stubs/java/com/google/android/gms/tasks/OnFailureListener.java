// Stand-in for Google Play services' OnFailureListener (not served as a jar here).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
