// Stand-in for the Play Games leaderboards client. It keeps the best score submitted
// to each leaderboard, in the process.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {

    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final Map<String, Long> bestScores = new HashMap<String, Long>();

    /** The intent of a leaderboard's screen. */
    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Task.forResult(new Intent(ACTION_SHOW_LEADERBOARD).putExtra("leaderboardId", leaderboardId));
    }

    /** The player's score on a leaderboard; its get() is null when there is none. */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span, int collection) {
        // Span and collection are ignored, so each leaderboard keeps one best score, where Play
        // Games keeps them per time span and collection.
        Long best = bestScores.get(leaderboardId);
        return Task.forResult(new AnnotatedData<LeaderboardScore>(best == null ? null : new LeaderboardScore(best)));
    }

    /** Submits a score; the leaderboard keeps the best. */
    public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score) {
        Long best = bestScores.get(leaderboardId);
        if (best == null || score > best) {
            bestScores.put(leaderboardId, score);
        }
        return Task.forResult(new ScoreSubmissionData(leaderboardId));
    }
}
