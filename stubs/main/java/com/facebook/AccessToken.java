// Stand-in for the Facebook SDK's access token; the current one lives in the process.
package com.facebook;

public class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    /**
     * Always false here; the library's token compares its expiry date with the current time.
     */
    public boolean isExpired() {
        return false;
    }

    public String getUserId() {
        return userId;
    }
}
