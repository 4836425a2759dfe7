// Stand-in for a Play Games player (shrunk name s2.j_2), taken from the signed-in account.
package s2;

public class j_2 {

    private final String id;
    private final String displayName;

    j_2(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    /** The player id. */
    public String o0() {
        return id;
    }

    /** The display name. */
    public String n() {
        return displayName;
    }
}
