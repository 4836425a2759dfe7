// Stand-in for a Google sign-in account.
package com.google.android.gms.auth.api.signin;

import java.util.UUID;

public class GoogleSignInAccount {

    private final String id;
    private final String displayName;
    private final String serverAuthCode;

    GoogleSignInAccount(String id, String displayName, boolean withServerAuthCode) {
        this.id = id;
        this.displayName = displayName;
        // The code is a random UUID, not one issued by Google's servers.
        this.serverAuthCode = withServerAuthCode ? UUID.randomUUID().toString() : null;
    }

    public String getId() {
        return id;
    }

    /** The server auth code, made at sign-in when the options asked for one. */
    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public String getDisplayName() {
        return displayName;
    }
}
