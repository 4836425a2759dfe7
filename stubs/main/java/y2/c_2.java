// Stand-in for a Play Games leaderboard score (shrunk name y2.c_2).
package y2;

public class c_2 {

    private final long rawScore;

    public c_2(long rawScore) {
        this.rawScore = rawScore;
    }

    /** The raw score. */
    public long W() {
        return rawScore;
    }
}
