// Stand-in for the Flurry session listener (shrunk name c.b.a.b_2): a() runs on session start.
package c.b.a;

public interface b_2 {
    void a();
}
