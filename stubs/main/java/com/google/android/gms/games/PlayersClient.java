// Stand-in for the Play Games players client.
package com.google.android.gms.games;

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

    public Task<Player> getCurrentPlayer() {
        if (offline) {
            return Task.forException(new ApiException(7, "network error"));
        }
        // The player id here is the account id, not a Play Games player id.
        return Task.forResult(new Player(account.getId(), account.getDisplayName()));
    }
}
