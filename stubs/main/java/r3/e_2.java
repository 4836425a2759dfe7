// Stand-in for the tasks library's on-failure listener (shrunk name r3.e_2).
package r3;

public interface e_2 {
    void e(Exception exception);
}
