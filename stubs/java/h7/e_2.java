// Stand-in for the Play licence checker's policy (not served as a jar; named as the game's code
// calls it): b() takes the server's answer, a() tells whether access is allowed.
package h7;

public interface e_2 {
    void b(int response, f_2 data);

    boolean a();
}
