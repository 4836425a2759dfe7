// Stand-in for the tasks library's on-success listener (shrunk name r3.f_2).
package r3;

public interface f_2<T> {
    void a(T result);
}
