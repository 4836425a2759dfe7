/*
 * Checks the push, login and analytics code. It covers the Firebase device token and its refresh,
 * which push messages reach the engine, the Facebook login round trip through the activity, and
 * Flurry set-up and event forwarding. Each test starts a new process and activity. Engine
 * callbacks are read from Engine by name, and Facebook and Flurry state from private fields by
 * reflection.
 */
package com.bellarex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.login.LoginManager;
import com.flurry.android.FlurryAgent;
import com.google.firebase.messaging.RemoteMessage;

import host.Engine;
import host.HostStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Push token and messages, Facebook login, Flurry analytics. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private LDXNativeActivity activity;

    @Before
    public void start() {
        HostStart.newProcess();
        activity = HostStart.start();
    }

    @Test
    public void pushToken() {
        String token = activity.getFirebaseDeviceToken();
        assertTrue(token.length() > 0);
        // The token is non-empty from the start, and a second started activity reports the same
        // one, so it is not made per activity.
        assertEquals(token, HostStart.start().getFirebaseDeviceToken());

        // onNewToken on a created messaging service replaces the token the activity reports.
        Robolectric.buildService(LDXFirebaseMessagingService.class).create().get().onNewToken("new-token");
        assertEquals("new-token", activity.getFirebaseDeviceToken());
    }

    @Test
    public void pushMessage() {
        LDXFirebaseMessagingService service = Robolectric.buildService(LDXFirebaseMessagingService.class).create().get();
        Bundle notificationOnly = new Bundle();
        notificationOnly.putString("from", "sender");
        notificationOnly.putString("gcm.notification.body", "Hello");
        // A message with only a notification body is not passed on. Only a data entry named json
        // is forwarded, as its raw string.
        service.onMessageReceived(new RemoteMessage(notificationOnly));
        assertEquals(Collections.emptyList(), Engine.calls("NotificationRecievedInAppCallback"));

        Bundle data = new Bundle();
        data.putString("from", "sender");
        data.putString("json", "{\"gift\":5}");
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(Arrays.asList("{\"gift\":5}"), Engine.calls("NotificationRecievedInAppCallback").get(0));
    }

    private List<Object> facebookLogin(int resultCode, Intent result) {
        // logIn must start the login screen with LoginManager.REQUEST_CODE. The given result goes
        // back through the activity, and the arguments of the latest LoginCallback are returned.
        LDXFacebook facebook = ReflectionHelpers.getField(activity, "m_facebook");
        facebook.logIn();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginManager.REQUEST_CODE, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, resultCode, result);
        List<List<Object>> calls = Engine.calls("LoginCallback");
        return calls.get(calls.size() - 1);
    }

    @Test
    public void facebookLogin() {
        LDXFacebook facebook = ReflectionHelpers.getField(activity, "m_facebook");
        Intent ok = new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb-1")
                .putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "token");
        // A result with both a user id and an access token reports true, false and leaves the user
        // logged in as fb-1.
        assertEquals(Arrays.asList(true, false), facebookLogin(Activity.RESULT_OK, ok));
        assertTrue(facebook.isLoggedIn());
        assertEquals("fb-1", facebook.getFacebookID());

        facebook.logOut();
        assertFalse(facebook.isLoggedIn());
        assertNull(facebook.getFacebookID());

        // A cancel reports false, true. An OK result without an access token reports false, false
        // and stays logged out.
        assertEquals(Arrays.asList(false, true), facebookLogin(Activity.RESULT_CANCELED, null));
        Intent noToken = new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb-1");
        assertEquals(Arrays.asList(false, false), facebookLogin(Activity.RESULT_OK, noToken));
        assertFalse(facebook.isLoggedIn());
    }

    @Test
    public void flurry() {
        // InitialiseFlurry passes the key to FlurryAgent, starts its session and marks the
        // LDXFlurry singleton as started.
        LDXApplication.InitialiseFlurry("APP-KEY", true);
        assertEquals("APP-KEY", FlurryAgent.apiKey);
        assertTrue(FlurryAgent.sessionStarted);
        Object flurry = ReflectionHelpers.getStaticField(LDXFlurry.class, "instance");
        assertTrue((Boolean) ReflectionHelpers.getField(flurry, "sessionStarted"));

        // A null parameter map picks the FlurryAgent call without parameters, as the recorded
        // strings show.
        LDXFlurry.LogEvent("level", Collections.singletonMap("n", "3"), true);
        LDXFlurry.LogEvent("menu", null, false);
        LDXFlurry.LogTimedEventEnd("level", Collections.singletonMap("n", "3"));
        LDXFlurry.LogTimedEventEnd("level", null);
        assertEquals(Arrays.asList("logEvent(level, {n=3}, true)", "logEvent(menu, false)",
                "endTimedEvent(level, {n=3})", "endTimedEvent(level)"), FlurryAgent.events);
    }
}
