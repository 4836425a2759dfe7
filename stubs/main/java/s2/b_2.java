// Stand-in for the Play Games annotated data (shrunk name s2.b_2).
package s2;

public class b_2<T> {

    private final T data;

    public b_2(T data) {
        this.data = data;
    }

    public T a() {
        return data;
    }
}
