// Stand-in for Google sign-in's entry point. The sign-in screen is the host's: its result intent
// carries the chosen account as the extras EXTRA_ACCOUNT_ID and EXTRA_DISPLAY_NAME. The last
// signed-in account lives in the process until sign-out.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    public static final String EXTRA_ACCOUNT_ID = "accountId";
    public static final String EXTRA_DISPLAY_NAME = "displayName";

    static GoogleSignInAccount lastAccount;
    /** The options of the client whose sign-in screen was last started. */
    static GoogleSignInOptions pendingOptions;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * The context is ignored and only an account signed in during this process is returned,
     * whereas Google's library keeps the account across restarts.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
        if (id == null) {
            // 12501: the sign-in was canceled.
            return Task.forException(new ApiException(12501, "sign-in canceled"));
        }
        boolean wantsCode = pendingOptions != null && pendingOptions.serverClientId != null;
        lastAccount = new GoogleSignInAccount(id, data.getStringExtra(EXTRA_DISPLAY_NAME), wantsCode);
        return Task.forResult(lastAccount);
    }

    /** Forgets the signed-in account, for a test's fresh start. */
    public static void reset() {
        lastAccount = null;
        pendingOptions = null;
    }
}
