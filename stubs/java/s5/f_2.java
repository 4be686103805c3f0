// Stand-in for Play services' OnCompleteListener (not served as a jar; named as the game's code
// calls it).
package s5;

public interface f_2<T> {
    void a(l_2<T> task);
}
