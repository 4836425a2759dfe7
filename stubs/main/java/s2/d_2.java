// Stand-in for the Play Games entry point (shrunk name s2.d_2): it hands out the clients of the
// signed-in account.
package s2;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class d_2 {

    /** The achievements client. */
    public static a_2 a(Activity activity, GoogleSignInAccount account) {
        return new a_2();
    }

    /** The leaderboards client. */
    public static h_2 b(Activity activity, GoogleSignInAccount account) {
        return new h_2();
    }

    /** The players client. */
    public static PlayersClient c(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient(account);
    }
}
