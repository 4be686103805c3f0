// Stand-in for Play services' ApiException (not served as a jar; named as the game's code calls
// it): b() is the status code.
package i4;

public class a_2 extends Exception {
    private final int code;

    public a_2(int code) {
        super("status " + code);
        this.code = code;
    }

    public int b() {
        return code;
    }
}
