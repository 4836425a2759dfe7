// Stand-in for a Play Games score submission result (shrunk name y2.h_2).
package y2;

public class h_2 {

    private final String leaderboardId;

    public h_2(String leaderboardId) {
        this.leaderboardId = leaderboardId;
    }

    /** The leaderboard id. */
    public String a() {
        return leaderboardId;
    }
}
