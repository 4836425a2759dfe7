/*
 * Wraps Facebook Login for native code. logIn opens the login screen on the current
 * LDXNativeActivity and asks only for public_profile, and the callback built by
 * CreateLoginCallback reports the outcome through the native LoginCallback. isLoggedIn and
 * getFacebookID read the SDK's current access token and profile rather than any state kept by this
 * class.
 */
package com.bellarex.app;

import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class LDXFacebook {

    public static native void LoginCallback(boolean InSuccess, boolean InCanceled);

    /**
     * Maps each outcome to the two native flags: an error gives (false, false), success gives
     * (true, false) and cancel gives (false, true).
     */
    public FacebookCallback<LoginResult> CreateLoginCallback()
    {
        return new FacebookCallback<LoginResult>() {
            @Override
            public void onError(FacebookException exception) {
                Log.d("LDXFacebook", "LDXFB Login error: " + exception.toString());
                LoginCallback(false, false);
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("LDXFacebook", "LDXFB Login success!");
                LoginCallback(true, false);
            }

            @Override
            public void onCancel() {
                Log.d("LDXFacebook", "LDXFB Login cancelled");
                LoginCallback(false, true);
            }
        };
    }

    public LDXFacebook()
    {
        Log.d("LDXFacebook", "LDXFB created");
    }

    public void logIn()
    {
        Log.d("LDXFacebook", "LDXFB Login");
        LDXNativeActivity mainactivity = LDXNativeActivity.getInstance();

        LoginManager.getInstance().logIn(mainactivity, Arrays.asList("public_profile"));
    }

    public void logOut()
    {
        Log.d("LDXFacebook", "LDXFB Logout");
        LoginManager.getInstance().logOut();
    }

     /**
      * Counts as logged in only when a token exists and has not expired.
      */
     boolean isLoggedIn()
    {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = (accessToken != null) && (!accessToken.isExpired());
        return isLoggedIn;
    }

    /**
     * Returns null when the user is not logged in, or when the token is valid but the SDK has no
     * current profile.
     */
    String getFacebookID()
    {
        Log.d("LDXFacebook", "LDXFB getFacebookID");
        if( !isLoggedIn() )
            return null;

        String facebookId = null;

        Profile profile = Profile.getCurrentProfile();
        if (profile != null) {
            Log.d("LDXFacebook", "LDXFB Got profile ID: " + profile.getId());
            facebookId = profile.getId();
        }
        else
            Log.d("LDXFacebook", "LDXFB No Current Profile. Can't get ID");

        return facebookId;
    }
}
