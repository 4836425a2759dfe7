// Stand-in for the Play services API exception (shrunk name d2.b_2), with its status code.
package d2;

public class b_2 extends Exception {

    public b_2(int statusCode, String message) {
        super(statusCode + ": " + message);
    }
}
