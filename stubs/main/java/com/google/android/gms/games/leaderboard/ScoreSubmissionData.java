// Stand-in for a Play Games score submission result.
package com.google.android.gms.games.leaderboard;

public class ScoreSubmissionData {

    /**
     * Holds only the leaderboard id; Play Games' result also carries the score results.
     */
    private final String leaderboardId;

    public ScoreSubmissionData(String leaderboardId) {
        this.leaderboardId = leaderboardId;
    }

    public String getLeaderboardId() {
        return leaderboardId;
    }
}
