// Stand-in for the Play Games achievements client. Unlocked ids stay in the process.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashSet;
import java.util.Set;

public class AchievementsClient {

    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final Set<String> unlocked = new LinkedHashSet<String>();

    /** The intent of the achievements screen. */
    public Task<Intent> getAchievementsIntent() {
        return Task.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }

    public void unlock(String achievementId) {
        // Only records the id in this process; nothing reaches Play Games.
        unlocked.add(achievementId);
    }
}
