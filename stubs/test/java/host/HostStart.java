// The host's start: as a device does, Robolectric creates LDXApplication and LDXNativeActivity
// from the manifest, with the engine stood in for (see Engine), and this prints what came up.
package host;

import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingStore;
import com.bellarex.app.LDXNativeActivity;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayersClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HostStart {

    /** Clears what the stand-ins keep in the process, as a new process starts with none of it. */
    public static void newProcess() {
        Engine.reset();
        BillingStore.reset();
        GoogleSignIn.reset();
        AchievementsClient.unlocked.clear();
        LeaderboardsClient.bestScores.clear();
        PlayersClient.offline = false;
        FlurryAgent.reset();
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    /** Starts the launcher activity, as a device does. */
    public static LDXNativeActivity start() {
        return Robolectric.buildActivity(LDXNativeActivity.class).setup().get();
    }

    @Test
    public void start_app() {
        LDXNativeActivity activity = start();
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("Content view: " + activity.getResources().getResourceEntryName(content.getId()));
        System.out.println("Engine calls: " + Engine.names());
        System.out.println("Firebase token: " + activity.getFirebaseDeviceToken());
    }
}
