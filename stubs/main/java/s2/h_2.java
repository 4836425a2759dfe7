// Stand-in for the Play Games leaderboards client (shrunk name s2.h_2). It keeps the best score
// submitted to each leaderboard, in the process.
package s2;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.tasks.Task;

public class h_2 {

    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final Map<String, Long> bestScores = new HashMap<String, Long>();

    /** The intent of a leaderboard's screen. */
    public Task<Intent> s(String leaderboardId) {
        return Task.forResult(new Intent(ACTION_SHOW_LEADERBOARD).putExtra("leaderboardId", leaderboardId));
    }

    /** The player's score on a leaderboard; its a() is null when there is none. */
    public Task<b_2<y2.c_2>> t(String leaderboardId, int span, int collection) {
        Long best = bestScores.get(leaderboardId);
        return Task.forResult(new b_2<y2.c_2>(best == null ? null : new y2.c_2(best)));
    }

    /** Submits a score; the leaderboard keeps the best. */
    public Task<y2.h_2> u(String leaderboardId, long score) {
        Long best = bestScores.get(leaderboardId);
        if (best == null || score > best) {
            bestScores.put(leaderboardId, score);
        }
        return Task.forResult(new y2.h_2(leaderboardId));
    }
}
