/*
 * Handles Google Play Games sign-in, leaderboards and achievements for LDXNativeActivity and the
 * native game. The constructor checks that Play services are available, builds a games sign-in
 * client and starts a silent sign-in; success leads to onConnected, which creates the achievement
 * and leaderboard clients and fetches the player id and name in the background, while failure or
 * sign-out leads to onDisconnected, which clears the account. Interactive sign-in uses request
 * code 1 and finishes when the activity forwards its result to onActivityResult, and the signingIn
 * flag stops silent and interactive attempts from overlapping. Score loads and submissions report
 * back to native code through the two native callbacks.
 */
package com.bellarex.app;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class LDXPlayGameServices 
{
    /**
     * The number of request codes LDXNativeActivity reserves for this class: 0 for the leaderboard
     * and achievement screens and 1 for sign-in.
     */
    public static int getRequestCount() {
        return 2;
    }
	
    private LDXNativeActivity activity = null;
    private GoogleSignInClient signInClient = null;
	/**
	 * Defines the signed-in state, since isSignedIn only checks it for null.
	 */
	private GoogleSignInAccount signedInAccount = null;
	
    private AchievementsClient achievementsClient = null;
    private LeaderboardsClient leaderboardsClient = null;

	/**
	 * True from the start of a silent or interactive sign-in until its completion handler, or
	 * onActivityResult for code 1, resets it.
	 */
	private boolean signingIn = false;
	/**
	 * Filled in the background after onConnected and not cleared by onDisconnected; the getters
	 * return them only while an account is set.
	 */
	private String userId = null;
	private String displayName = null;
	private String serverAuthCode = null;
	
    /**
     * Set to true if we were able to successfully initialize. If this is false, the sign-in button
     * does not do anything.
     */
    private boolean available = false;
    
	public LDXPlayGameServices(LDXNativeActivity ldxActivity)
	{
		this.activity = ldxActivity;
    		
        // Check for the availability of Google Play services with this activity
		int retval = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ldxActivity);
        // 0 means the services are available
        if (retval == 0) 
        {
            this.available = true;
        } 
        else 
        {
            available = false;
            Log.e("LDX", "Play game services not available. Status: " + retval);
        }

        if (available) 
        {        	
			// Create the sign-in client from GoogleSignInOptions.
        	GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
        	    .requestServerAuthCode("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
        	    .build();        	
        	
        	signInClient = GoogleSignIn.getClient(ldxActivity, gso);              	
        	// This can make isSignedIn true before silent sign-in finishes. The leaderboard and
        	// achievement clients stay null until onConnected, so calls before then do nothing.
        	signedInAccount = GoogleSignIn.getLastSignedInAccount(ldxActivity);
            
            // Runs asynchronously, so the constructor returns before the sign-in outcome is known.
            signInSilently();
        }       
	}

	/**
	 * onSignInSuccess runs only when the account object differs by reference from the stored one,
	 * but both clients are recreated on every call. The player lookup is tied to the activity, and
	 * if it fails the earlier id and name stay in place.
	 */
	private void onConnected(GoogleSignInAccount googleSignInAccount)
	{
		Log.d("LDX", "onConnected(): connected to Google APIs");
        if (this.signedInAccount != googleSignInAccount) 
        {
            this.signedInAccount = googleSignInAccount;
            onSignInSuccess(googleSignInAccount);				
        }
        
        achievementsClient = Games.getAchievementsClient(activity, googleSignInAccount);
        leaderboardsClient = Games.getLeaderboardsClient(activity, googleSignInAccount);          

		// At this point signedInAccount always equals the argument, because a different account
		// was just assigned.
		Games.getPlayersClient(activity, signedInAccount)
        .getCurrentPlayer()
        .addOnCompleteListener(activity, new OnCompleteListener<Player>() {
            @Override
            public void onComplete(Task<Player> task) {
                Player player = task.isSuccessful() ? task.getResult() : null;
                if(player != null) {
                    userId = player.getPlayerId();
                    displayName = player.getDisplayName();
                }
            }
        });

        this.serverAuthCode = googleSignInAccount.getServerAuthCode();
        Log.d("LDX", "Server auth code: " + (this.serverAuthCode != null ? "received" : "none"));        
	}
	
	/**
	 * Clears only the account; the clients and player details are kept, but isSignedIn now returns
	 * false, so the public calls return early.
	 */
	private void onDisconnected()
	{
		Log.d("LDX", "onDisconnected()");
        this.signedInAccount = null;
	}
	
	private void onSignInSuccess(GoogleSignInAccount googleSignInAccount)
	{
		Log.d("LDX", "Sign-in successful!");
	}
	
	private static native void SubmitScoreCallback(String leaderboardId);
	private static native void GetScoreCallback(String leaderboardId, long score);
	
	/**
	 * At most one sign-in attempt runs at a time; a second call while one is pending only logs.
	 */
	private void signInSilently()
	{
		Log.d("LDX", "signInSilently");
        if (signingIn) 
        {
            Log.w("LDX", "Already signing in to PGS...");
            return;
        }
        
        signingIn = true;
        signInClient
	        .silentSignIn()
	        .addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>()
	            {
	                @Override
	                public void onComplete(Task<GoogleSignInAccount> task) 
	                {
		                if (task.isSuccessful()) 
		                {
		                    // Sign in succeeded, proceed with account
		                	Log.d("LDX", "signInSilently: success");
		                	onConnected(task.getResult());
		                }
		                else
		                {
		                    // Player will need to sign-in explicitly using via UI
		                    Log.d("LDX", "signInSilently: failure", task.getException());
		                    onDisconnected();
		                }
		                // Reset after both outcomes so a later silent or interactive sign-in can
		                // start.
		                signingIn = false;    
	                }
	            });
	}	
	
	/**
	 * When not signed in or before the leaderboard client exists, nothing happens and no callback
	 * is sent.
	 */
	public void getScore(final String leaderboardId)
	{
		if (isSignedIn() && leaderboardsClient != null) 
		{
			Log.d("LDX", "Load player score: " + leaderboardId);
			
		    // all-time span (2), public collection (0)
		    leaderboardsClient.loadCurrentPlayerLeaderboardScore(leaderboardId, 2, 0)
		    .addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardScore>>()
            {
	        @Override
	        public void onComplete(Task<AnnotatedData<LeaderboardScore>> task)
	        {
            try {
                Log.d("LDX", "Get score success: " + leaderboardId);
                AnnotatedData<LeaderboardScore> data = task.getResult();
                // A player with no score on the board gives a null value and reports 0; a failed
                // task makes getResult throw, and the catch reports -1.
                long score = data.get() != null ? data.get().getRawScore() : 0;
                GetScoreCallback(leaderboardId, score);
            } catch (Exception e) {
                Log.d("LDX", "Submit score error:" + e.getMessage());
                GetScoreCallback(leaderboardId, -1);
            }
	        }
         });
		}
	}
	
	/**
	 * The callback receives the leaderboard id from the result, or the requested id when the task
	 * fails, so native code gets the same call on either outcome.
	 */
	public void submitScore(final String leaderboardId, final long score)
	{
		if (isSignedIn() && leaderboardsClient != null) 
		{
			Log.d("LDX", "Submit player score: " + leaderboardId);
	        leaderboardsClient.submitScoreImmediate(leaderboardId, score).addOnCompleteListener(
                    new OnCompleteListener<ScoreSubmissionData>()
                    {
                        @Override
                        public void onComplete(Task<ScoreSubmissionData> task) {
                            try {
                                Log.d("LDX", "Submit score success: " + leaderboardId);
                                ScoreSubmissionData result = task.getResult();
                                SubmitScoreCallback(result.getLeaderboardId());
                            } catch (Exception e) {
                                Log.d("LDX", "Submit score error:" + e.getMessage());
                                SubmitScoreCallback(leaderboardId);
                            }
                        }
                    });
		}
	}

	public boolean isSignedIn()
	{
		return this.signedInAccount != null;
	}
	
    /**
     * Only code 1 is treated as sign-in: getResult(ApiException.class) throws on failure, which
     * disconnects. Other codes, such as the 0 from the leaderboard and achievement screens, are
     * ignored, and they are logged only when the result is neither OK nor cancelled.
     */
    public void onActivityResult(int requestCode, int actionCode, Intent intent) 
    {
        if (requestCode == 1) 
        {
		    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
		    
			try {
				Log.d("LDX", "Sign in result. S:" + task.isSuccessful() + " E:" + task.getException());			
		    	GoogleSignInAccount account = task.getResult(ApiException.class);
		
		    	onConnected(account);
		    }
		    catch (ApiException e) 
		    {
				Log.e("LDX", "Sign in exception: " + e);
				onDisconnected();
		    }
		    signingIn = false;
	    } 
	    else if(actionCode == Activity.RESULT_OK || actionCode == Activity.RESULT_CANCELED)
	    {
	    	return;
	    }
	    else
	    {
	    	Log.e("LDX", "Ignored result for request errored!");
	    }
    }

    /**
     * Starts the sign-in screen with request code 1 unless a sign-in is pending or Play services
     * are unavailable; the outcome comes back through onActivityResult.
     */
    public void signIn() 
    {
        if (signingIn) 
        {
            Log.w("LDX", "Already signing in to PGS...");
            return;
        }

        if (!available) 
        {
            return;
        }
        
        signingIn = true;
        Intent intent = signInClient.getSignInIntent();
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Shows the board through request code 0, whose result onActivityResult ignores; a failure to
     * build the intent is only logged.
     */
    public void showLeaderboard(String leaderboardId)
    {
        if (!isSignedIn()) 
        {
            return;
        }
        else if(leaderboardsClient != null)
        {
		    leaderboardsClient.getLeaderboardIntent(leaderboardId).addOnSuccessListener(new OnSuccessListener<Intent>()
		    	{
					@Override
					public void onSuccess(Intent intent)
					{
						activity.startActivityForResult(intent, 0);
					}
		    	}).addOnFailureListener(new OnFailureListener()
				{
					@Override
					public void onFailure(Exception error)	
					{
						Log.d("LDX", "Leaderboards error:" + error.getMessage());
					}
		    	});
        }
    }

    /**
     * Uses request code 0 like showLeaderboard; it does nothing while signed out or before the
     * achievements client exists.
     */
    public void showAchievements() 
    {
        if (!isSignedIn()) 
        {
            return;
        }
        else if(achievementsClient != null)
        {
        	achievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>()
    		{
				@Override
				public void onSuccess(Intent intent)
				{
					Log.e("LDX", "Showing achievements");
					
					activity.startActivityForResult(intent, 0);
				}
	    	}).addOnFailureListener(new OnFailureListener()
			{
				@Override
				public void onFailure(Exception error)	
				{
					Log.e("LDX", error.getMessage());
				}
	    	});
        }        
    }

	/**
     * Unlock an achievement.
     *
     * To unlock an achievement on the Google Play Games platform, simply call this method with
     * the ID of the achievement.
     */
    public void unlockAchievement(String achievementId) 
    {
        // Sends the unlock without waiting for or checking its result.
        if (!isSignedIn()) {
            return;
        }
        else if (achievementsClient != null)
        {
        	achievementsClient.unlock(achievementId);
        }
    }
    
	/**
	 * onDisconnected runs once the sign-out task finishes, whether it succeeded or not.
	 */
	public void signOut()
    {
        if (!available) 
        {
            return;
        }

        if (isSignedIn()) 
        {
        	Log.d("LDX", "signOut");
	        signInClient.signOut()
	        	.addOnCompleteListener(activity, new OnCompleteListener<Void>()
            {
                @Override
                public void onComplete(Task<Void> task)
                {
	                if (task.isSuccessful()) 
	                {
	                	Log.d("LDX", "signOut: success");
	                }
	                else
	                {
	                    Log.d("LDX", "signOut: failure", task.getException());
	                }
	                
	                onDisconnected();
                }
            });
        }
    }
	
    /**
     * Returns null when Play services are unavailable, when signed out, or before the player
     * lookup in onConnected has finished.
     */
    public String getUserID()
    {
    	if(!available) return null;
    	
    	if(this.signedInAccount == null) return null;
    	
    	return userId;
    }

    /**
     * Returns "" instead of null when no auth code was received; unlike the other getters it does
     * not check availability.
     */
    public String getServerAuthCode()
    {
        String retval = this.serverAuthCode;
        if(retval == null) {
            Log.e("LDX", "Failed to get account ID");
            retval = "";
        }
        return retval;
    }
    
    public String getUserDisplayName()
    {
    	if(!available) return null;
    	
    	if(this.signedInAccount == null) return null;
    	
    	return displayName;
    }
}
