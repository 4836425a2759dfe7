/*
 * Exercises LDXPlayGameServices, read from the activity after InitialisePlayGameServices, and the
 * SDK's PlayGameServices. It covers interactive sign-in, silent sign-in on a later start, scores,
 * the leaderboard and achievement screens, and sign-out. signIn answers the sign-in screen itself
 * by feeding a result back through the activity, so the sign-in state follows that result's code
 * and extras. Calls made while signed out must leave no trace: no engine call, no started screen
 * and no unlocked achievement.
 */
package com.bellarex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayersClient;
import com.lanbetix.sdk.Core;
import com.lanbetix.sdk.PlayGameServices;

import host.Engine;
import host.HostStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {

    private LDXNativeActivity activity;

    @Before
    public void start() {
        HostStart.newProcess();
        activity = HostStart.start();
    }

    /** The engine's LDXPlayGameServices, made as at a start. */
    private LDXPlayGameServices initialise() {
        LDXNativeActivity.InitialisePlayGameServices();
        // Reads the m_playGameServices field, so each call returns whatever object the latest
        // initialisation stored.
        return ReflectionHelpers.getField(activity, "m_playGameServices");
    }

    /** Signs in through the sign-in screen, whose result carries that player or (null) none. */
    private LDXPlayGameServices signIn(String playerId, int resultCode) {
        LDXPlayGameServices games = initialise();
        // Sign-in starts its screen with request code 1, and the shadow captures that request
        // instead of showing anything.
        games.signIn();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, request.intent.getAction());
        Intent result = new Intent();
        // With no player, the result intent carries no extras, and only the result code tells a
        // cancel from a success.
        if (playerId != null) {
            result.putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, playerId).putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Player " + playerId);
        }
        // receiveResult delivers the result through the activity's onActivityResult, the path a
        // real screen takes.
        shadowOf(activity).receiveResult(request.intent, resultCode, result);
        return games;
    }

    private static void assertSignedOut(LDXPlayGameServices games) {
        assertFalse(games.isSignedIn());
        assertNull(games.getUserID());
        assertNull(games.getUserDisplayName());
    }

    @Test
    public void startWithNoEarlierAccount() {
        LDXPlayGameServices games = initialise();
        // With no earlier account, the services are available yet signed out, and the server auth
        // code is an empty string, not null.
        assertTrue((Boolean) ReflectionHelpers.getField(games, "available"));
        assertSignedOut(games);
        assertEquals("", games.getServerAuthCode());
    }

    @Test
    public void interactiveSignIn() {
        assertSignedOut(signIn(null, Activity.RESULT_CANCELED));

        LDXPlayGameServices games = signIn("p1", Activity.RESULT_OK);
        assertTrue(games.isSignedIn());
        assertEquals("p1", games.getUserID());
        assertEquals("Player p1", games.getUserDisplayName());
        assertTrue(games.getServerAuthCode().length() > 0);
    }

    @Test
    public void signInWhenThePlayerFailsToLoad() {
        // With PlayersClient offline, sign-in still succeeds, but the player never loads, so
        // getUserID stays null.
        PlayersClient.offline = true;
        LDXPlayGameServices games = signIn("p1", Activity.RESULT_OK);
        assertTrue(games.isSignedIn());
        assertNull(games.getUserID());
    }

    @Test
    public void laterStartSignsInSilently() {
        signIn("p1", Activity.RESULT_OK);
        // A second initialise finds the stored account and signs in without starting any screen. A
        // score submitted afterwards reaches SubmitScoreCallback.
        LDXPlayGameServices games = initialise();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("p1", games.getUserID());
        games.submitScore("lb", 10);
        assertEquals(Arrays.asList("lb"), Engine.calls("SubmitScoreCallback").get(0));
    }

    @Test
    public void scores() {
        LDXPlayGameServices signedOut = initialise();
        signedOut.submitScore("lb", 500);
        signedOut.getScore("lb");
        // Engine.names() begins with cacheClasses from the start. An empty tail means the
        // signed-out calls reached the engine not at all.
        assertEquals(Collections.emptyList(), Engine.names().subList(1, Engine.names().size()));

        LDXPlayGameServices games = signIn("p1", Activity.RESULT_OK);
        games.submitScore("lb", 500);
        assertEquals(Arrays.asList("lb"), Engine.calls("SubmitScoreCallback").get(0));
        // Submitting 300 after 500 leaves 500 as the score read back, and a board with no score
        // reads 0. Both scores come back as long.
        games.submitScore("lb", 300);
        games.getScore("lb");
        games.getScore("empty");
        List<List<Object>> scores = Engine.calls("GetScoreCallback");
        assertEquals(Arrays.asList(Arrays.asList("lb", 500L), Arrays.asList("empty", 0L)), scores);
    }

    @Test
    public void screensAndAchievements() {
        LDXPlayGameServices signedOut = initialise();
        signedOut.showLeaderboard("lb");
        signedOut.showAchievements();
        signedOut.unlockAchievement("first");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(AchievementsClient.unlocked.isEmpty());

        LDXPlayGameServices games = signIn("p1", Activity.RESULT_OK);
        games.showLeaderboard("lb");
        ShadowActivity.IntentForResult leaderboard = shadowOf(activity).getNextStartedActivityForResult();
        // Both screens are started with request code 0, distinct from sign-in's 1.
        assertEquals(0, leaderboard.requestCode);
        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARD, leaderboard.intent.getAction());
        games.showAchievements();
        ShadowActivity.IntentForResult achievements = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(0, achievements.requestCode);
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, achievements.intent.getAction());
        games.unlockAchievement("first");
        assertEquals(Collections.singleton("first"), AchievementsClient.unlocked);
    }

    @Test
    public void signOut() {
        LDXPlayGameServices games = signIn("p1", Activity.RESULT_OK);
        games.signOut();
        assertSignedOut(games);
        // Sign-out also clears the account a later start would use, so a fresh initialise is
        // signed out too.
        assertSignedOut(initialise());
    }

    @Test
    public void sdkSignInSilently() {
        // Core.init builds the SDK instance, whose m_playGameServices reports silent sign-in
        // through OnSignInComplete.
        Core.init(activity);
        PlayGameServices games = ReflectionHelpers.getField(Core.s_sdkInstance, "m_playGameServices");
        games.signInSilently();
        assertEquals(Arrays.asList(false), Engine.calls("OnSignInComplete").get(0));
        assertFalse(games.isSignedIn());
        assertNull(games.getAccountID());

        // After an interactive sign-in on the activity, the SDK's silent sign-in finds that same
        // account p2.
        signIn("p2", Activity.RESULT_OK);
        games.signInSilently();
        assertEquals(Arrays.asList(true), Engine.calls("OnSignInComplete").get(1));
        assertEquals("p2", games.getAccountID());
        assertTrue(games.isSignedIn());
    }
}
