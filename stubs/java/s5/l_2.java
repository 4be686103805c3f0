// Stand-in for Play services' Task (not served as a jar; named as the game's code calls it): a
// finished task. t() success, p() the result, q() the result or the failure, d() adds a listener,
// which runs at once.
package s5;

public class l_2<T> {
    private final T result;
    private final Exception exception;

    public l_2(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean t() {
        return exception == null;
    }

    public T p() {
        return result;
    }

    public <X extends Throwable> T q(Class<X> failure) throws X {
        if (failure.isInstance(exception))
            throw failure.cast(exception);
        return result;
    }

    public l_2<T> d(f_2<T> listener) {
        listener.a(this);
        return this;
    }
}
