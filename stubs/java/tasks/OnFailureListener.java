// Stand-in for Google Play services' OnFailureListener (not served as a jar).
package tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
