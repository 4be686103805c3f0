// Stand-in for Google Play services' OnCompleteListener (not served as a jar).
package tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
