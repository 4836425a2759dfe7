// Stand-in for the Firebase instance id result (shrunk name b4.a_2).
package b4;

public class a_2 {

    private final String token;

    public a_2(String token) {
        this.token = token;
    }

    /** The token. */
    public String a() {
        return token;
    }
}
