/*
 * Wraps Google Sign-In for a native host. The constructor checks for Play services and, only when
 * they are available, creates the sign-in client and caches the last signed-in account; without
 * them every method behaves as if there is no account. signInSilently reports its outcome to the
 * native side through OnSignInComplete, either at once with false or from the silent sign-in
 * task's listener.
 */
package com.lanbetix.sdk;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class PlayGameServices 
{
    private GoogleSignInClient signInClient= null;
    private Activity activity;
    private GoogleSignInAccount account = null;
    private boolean playServicesAvailable = false;    

    private static native void OnSignInComplete(boolean success);


    public PlayGameServices(Activity hostActivity)
    {
        activity = hostActivity;     

        // 0 is ConnectionResult.SUCCESS; any other status, such as missing or outdated services,
        // turns off all sign-in work in this class.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == 0) {
            playServicesAvailable = true;
        }else{
            playServicesAvailable = false;
        }          

        if (playServicesAvailable)
        {
            GoogleSignInOptions signInOptions = new GoogleSignInOptions.
            Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build();
            signInClient = GoogleSignIn.getClient(activity, signInOptions);  
            account = GoogleSignIn.getLastSignedInAccount(activity);              
        }else{
            Logging.logWarningIfEnabled("PGS not available on this device");
        }

    }    

    /**
     * Refreshes the cached account on every call, which also changes what isSignedIn returns.
     * Returns null when services are unavailable, when no account exists, or when the id is null
     * or empty.
     */
    public String getAccountID()
    {
        if (playServicesAvailable)
        {
            account = GoogleSignIn.getLastSignedInAccount(activity);
            if (account != null)
            {
                String accountId = account.getId();               
                if (accountId != null && !accountId.isEmpty())  return accountId; 
                if (accountId == null)Logging.logDebug("PGS account id was null");
                else
                if (accountId.isEmpty())Logging.logDebug("PGS account id was empty");
            }else{
                Logging.logDebug("Failed to get PGS account");
            }
        }            

        return null;
    }

    /**
     * Reads only the cached account, which the constructor, getAccountID and a successful silent
     * sign-in update; it does not query Google Sign-In itself.
     */
    public boolean isSignedIn()
    {
        return account != null;
    }

    public void signInSilently()
    {   
        Logging.logDebug("PGS signInSilently");

        boolean signInCompleted = false;     

        if (playServicesAvailable && signInClient != null)
        {
            // Silent sign-in is tried only when an account has signed in before; otherwise false
            // is reported at once and interactive sign-in is left to the app.
            if (GoogleSignIn.getLastSignedInAccount(activity) != null)
            {                          
                signInClient.silentSignIn().addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>()  {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        String msg;
                        if (task.isSuccessful()) {
                            // The signed in account is stored in the task's result.
                            account = task.getResult();                 
                            // getAccountID refreshes account from the last signed-in account,
                            // replacing the task's result just stored.
                            msg = "Successfully retrieved PGS account details for ID:"+getAccountID();                            
                        } else {
                            msg = "Failed to sign in to PGS";
                        }
                        Logging.logDebug(msg);
                        OnSignInComplete(task.isSuccessful());
                    }
                });

                signInCompleted = true; // keep flag set meaning a callback is eventually called
            }else{
                Logging.logDebug("No Google account so waiting for App sign in");
            }
        }    

        if (!signInCompleted)
        {
            OnSignInComplete(false);
        }
    }
}
