// Engine stand-in for the native methods of LDXPlayGameServices (see Engine).
package host;

import com.bellarex.app.LDXPlayGameServices;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LDXPlayGameServices.class)
public class ShadowLDXPlayGameServices {

    @Implementation
    protected static void SubmitScoreCallback(String leaderboardId) {
        Engine.record("SubmitScoreCallback", leaderboardId);
    }

    @Implementation
    protected static void GetScoreCallback(String leaderboardId, long score) {
        Engine.record("GetScoreCallback", leaderboardId, score);
    }
}
