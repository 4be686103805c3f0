// Stand-in for Google Play services' OnSuccessListener (not served as a jar).
package tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
