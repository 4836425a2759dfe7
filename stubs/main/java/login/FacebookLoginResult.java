// Stand-in for the Facebook SDK's login result.
package login;

import com.facebook.AccessToken;

public class FacebookLoginResult {

    private final AccessToken accessToken;

    public FacebookLoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
