// Stand-in for the Play Games players client.
package s2;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class PlayersClient {

    /** Whether the player load fails, as with no network. */
    public static boolean offline;

    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /** The current player. */
    public Task<j_2> s() {
        if (offline) {
            return Task.forException(new ApiException(7, "network error"));
        }
        return Task.forResult(new j_2(account.getId(), account.getDisplayName()));
    }
}
