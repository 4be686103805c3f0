// Stand-in for the Play licence checker's response data (not served as a jar; named as the game's
// code calls it): e is the user id.
package h7;

public class f_2 {
    public String e;
}
