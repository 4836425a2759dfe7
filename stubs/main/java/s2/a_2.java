// Stand-in for the Play Games achievements client (shrunk name s2.a_2). Unlocked ids stay in the
// process.
package s2;

import android.content.Intent;

import java.util.LinkedHashSet;
import java.util.Set;

import com.google.android.gms.tasks.Task;

public class a_2 {

    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final Set<String> unlocked = new LinkedHashSet<String>();

    /** The intent of the achievements screen. */
    public Task<Intent> s() {
        return Task.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }

    /** Unlocks an achievement. */
    public void t(String achievementId) {
        unlocked.add(achievementId);
    }
}
