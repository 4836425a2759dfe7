// Stand-in for a Play Games player, taken from the signed-in account.
package com.google.android.gms.games;

/**
 * Player is an interface in Play Games; here it is a class.
 */
public class Player {

    private final String id;
    private final String displayName;

    Player(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getPlayerId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
