// Stand-in for the tasks library's on-complete listener (shrunk name r3.d_2).
package r3;

public interface d_2<T> {
    void a(i_2<T> task);
}
